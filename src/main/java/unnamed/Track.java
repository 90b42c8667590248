/*
 * Plays a timeline of packed short events that animate entity attributes. Each event begins with a
 * header short: target id in the high byte, curve in bits 4 to 7, attribute index in the low four
 * bits. That is followed by a start time. Keyframe events take five shorts (start, from, end, to);
 * curve 15 events take three (start, value). advance adds to elapsed time, keeps up to
 * activeSlots.length running events updated until their end time, and reports when position
 * reaches endPosition.
 */
package unnamed;

public final class Track {
	public static short[] events;
	public static short[] activeSlots;
	public static int eventIndex;
	public static int elapsed;
	public static int position;
	public static int endPosition;
	public static boolean stopped;

	public static boolean advance(final int delta) {
		// position is elapsed divided by 10, so elapsed 257 gives 25.
		position = (elapsed += delta) / 10;
		int index = eventIndex;
		boolean restarted;
		// This scan starts at eventIndex and only looks for command events (id 254) whose time has
		// passed. That way a restart or jump takes effect before any value is evaluated. The scan
		// does not move eventIndex.
		while (true) {
			if (index >= Track.events.length || position < Track.events[index + 1]) {
				restarted = false;
				break;
			}
			final int type = (Track.events[index] & 0xF0) >> 4;
			if (type == 15) {
				// command events: 2 restarts the track and replays the overshoot, 3 jumps to the event's own time
				if ((Track.events[index] >> 8 & 0xFF) == 254) {
					final int command = Track.events[index] & 0xF;
					final short time = Track.events[index + 1];
					final short arg = Track.events[index + 2];
					boolean handled;
					switch (command) {
					case 2: {
						if (!Track.stopped) {
							// The delay is the command's argument plus how far position has run
							// past the command's time, in elapsed units. Example: arg 5, time 100,
							// position 103 gives (5 + 3) * 10 = 80. Setting stopped stops the
							// nested call from restarting again.
							final int delay = (arg + (position - time)) * 10;
							elapsed = 0;
							position = 0;
							Track.eventIndex = 0;
							EntityAttributes.resetAll();
							for (int slot = 0; slot < Track.activeSlots.length; ++slot) {
								Track.activeSlots[slot] = -1;
							}
							Track.stopped = true;
							advance(delay);
							Track.stopped = false;
							handled = true;
							break;
						}
						handled = false;
						break;
					}
					// The jump rewrites elapsed and position but leaves eventIndex and the active
					// slots alone, and the scan then continues.
					case 3: {
						if (!Track.stopped) {
							elapsed = time * 10;
							position = time;
						}
						handled = false;
						break;
					}
					default: {
						handled = false;
						break;
					}
					}
					if (handled) {
						restarted = true;
						break;
					}
				}
				index += 3;
				continue;
			}
			index += 5;
		}
		// The nested advance has already evaluated everything, so a restart returns false without
		// evaluating again.
		if (restarted) {
			return false;
		}
		// Running events are re-evaluated on every call and freed once position reaches their end
		// time.
		for (int i = 0; i < Track.activeSlots.length; ++i) {
			if (Track.activeSlots[i] >= 0) {
				evaluateChannel(Track.activeSlots[i]);
				if (position >= Track.events[Track.activeSlots[i] + 3]) {
					Track.activeSlots[i] = -1;
				}
			}
		}
		// Events whose start has passed are evaluated once here. A keyframe still running takes
		// the first free slot; if no slot is free it is evaluated only this once. Curve 15 events
		// return false and advance by three shorts.
		while (Track.eventIndex < Track.events.length && position >= Track.events[Track.eventIndex + 1]) {
			if (evaluateChannel(Track.eventIndex)) {
				if (position < Track.events[Track.eventIndex + 3]) {
					for (int i = 0; i < Track.activeSlots.length; ++i) {
						if (Track.activeSlots[i] == -1) {
							Track.activeSlots[i] = (short) Track.eventIndex;
							break;
						}
					}
				}
				Track.eventIndex += 5;
				continue;
			}
			Track.eventIndex += 3;
		}
		if (position >= Track.endPosition) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the attribute value at the current position. Before the start it gives from, after
	 * the end it gives to, and in between it interpolates by curve. The trig tables are scaled by
	 * 1024 and indexed 0 to 90, or up to 269 for curve 4. Curve 0 is linear: from 0 to 100 over
	 * span 10 at progress 5 gives 50. Curve 15 writes its single value and returns false. Ids 254
	 * and 255 are computed but never written.
	 */
	private static boolean evaluateChannel(final int channel) {
		final int id = Track.events[channel] >> 8 & 0xFF;
		final int curve = (Track.events[channel] & 0xF0) >> 4;
		final int param = Track.events[channel] & 0xF;
		if (curve == 15) {
			if (id != 255 && id != 254) {
				EntityAttributes.setAttribute(id, param, Track.events[channel + 2]);
			}
			return false;
		}
		final int progress = position - Track.events[channel + 1];
		final int span = Track.events[channel + 3] - Track.events[channel + 1];
		final short from = Track.events[channel + 2];
		final short to = Track.events[channel + 4];
		int value = 0;
		if (progress >= span) {
			value = to;
		} else if (progress <= 0) {
			value = from;
		} else {
			switch (curve) {
			case 0: {
				value = from + (to - from) * progress / span;
				break;
			}
			case 1: {
				final int i = progress * 90 / span;
				value = from + ((to - from) * (1024 - TrigTables.cosTable[i]) >> 10);
				break;
			}
			case 2: {
				final int i = progress * 90 / span;
				value = from + ((to - from) * TrigTables.sinTable[i] >> 10);
				break;
			}
			case 3: {
				int i = progress * 180 / span;
				if (i < 90) {
					value = from + ((to - from) * (TrigTables.sinTable[i] >> 1) >> 10);
					break;
				}
				value = from + ((to - from) * (1024 - (TrigTables.sinTable[i] >> 1)) >> 10);
				break;
			}
			case 4: {
				final int i = 90 + progress * 180 / span;
				value = from + ((to - from) * (512 - (TrigTables.sinTable[i] >> 1)) >> 10);
				break;
			}
			}
		}
		if (id != 255 && id != 254) {
			EntityAttributes.setAttribute(id, param, (short) value);
		}
		return true;
	}
}
