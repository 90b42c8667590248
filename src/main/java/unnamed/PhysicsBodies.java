/*
 * Keeps bodies in parallel static arrays indexed by slot, with positions and radii in 16.16 fixed
 * point. resolveCollisions first pushes each alive, active body out of blocking map tiles, then
 * tests it against later bodies for box overlap, sending overlaps to RepulsionSolver and bodies
 * near body 0 to CombatHandler. Body 0 gets its own tile mask, repulsion strength and crush check.
 */
package unnamed;

public final class PhysicsBodies
{
	public static int		objectCount;
	public static int		activeCount;
	public static int[]	posX;
	public static int[]	posY;
	public static int[]	posZ;
	public static int[]	radius;
	public static int[]	prevX;
	public static int[]	prevY;
	public static int[]	prevZ;
	public static int[]	flags;
	public static int[]	invMass;
	public static boolean[]	active;
	public static boolean[]	blocking;
	public static int[]	ownerIds;
	public static boolean[]	alive;




	public static void spawn(int idx, int x, int y, int z, int radiusVal,
		int mass, int flagVal, int ownerId, boolean isActiveVal)
	{
		if(flagVal==2048&&radiusVal>4096000)
		{
			radiusVal=9830400;
		}
		// Tile coordinates become 16.16 positions just under half a tile in, and z is raised by
		// the radius.
		posX[idx] = (x << 16) + 32767;
		posY[idx] = (y << 16) + 32767;
		posZ[idx] = 0 + (z << 16) + radiusVal;
		prevX[idx] = posX[idx];
		prevY[idx] = posY[idx];
		prevZ[idx] = posZ[idx];
		radius[idx] = radiusVal;
		flags[idx] = flagVal;
		active[idx] = isActiveVal;
		ownerIds[idx] = ownerId;
		// Inverse mass works out to 262144 / mass in 16.16: mass 4 gives 65536, which is 1.0.
		invMass[idx] = FixedMath.divFixed(65536, mass << 14);
	}




	public static void resolveCollisions()
	{
		int i, j;
		for (i = 0; i < activeCount; i++)
		{
			// Flag 0x200 excludes a body from both tile and pair tests; flag 0x40 below skips only
			// the tile test.
			if (alive[i] && active[i]
				&& (flags[i] & 0x200) == 0)
			{
				j = i;
				final int rad = radius[j];

				// Tile mask tested against map data: 1 for body 0, 5 for others, and 7 whenever
				// flag 0x20 is set.
				int tmpTile = 5;
				if (j == 0)
				{
					tmpTile = 5 - 4;
				}
				if ((flags[j] & 0x20) > 0)
				{
					tmpTile = 7;
				}
				if ((flags[j] & 0x40) <= 0)
				{
					final boolean
						xm = isBlocked(posX[j] - rad, posY[j], tmpTile),
						xp = isBlocked(posX[j] + rad, posY[j], tmpTile),
						ym = isBlocked(posX[j], posY[j] - rad, tmpTile),
						yp = isBlocked(posX[j], posY[j] + rad, tmpTile);

					// Body 0 blocked on all four sides without having moved sets health to 0.
					if (j == 0 && xm && xp && ym && yp
						&& posY[j] == prevY[j] && posX[j] == prevX[j])
					{
						Combat.health = 0;
					}else
					{
						// When both x probes hit, the y move is undone; when both y probes hit,
						// the x move is undone.
						if (xm && xp)
						{
							posY[j] = prevY[j];
						}

						if (ym && yp)
						{
							posX[j] = prevX[j];
						}

						int tmpDelta;
						if (xm)
						{
							// The left edge is moved up to the next tile boundary: an edge
							// fraction of 0x4000 pushes the body right by 0xC000.
							tmpDelta = 65536 - ((posX[j] - rad) & 0xffff);
							posX[j] += tmpDelta;
						}

						if (xp)
						{
							tmpDelta = (posX[j] + rad) & 0xffff;
							posX[j] -= tmpDelta;
						}

						if (ym)
						{
							tmpDelta = 65536 - ((posY[j] - rad) & 0xffff);
							posY[j] += tmpDelta;
						}

						if (yp)
						{
							tmpDelta = (posY[j] + rad) & 0xffff;
							posY[j] -= tmpDelta;
						}
					}
				}

				// Each pair is tested once, against later slots carrying flag 2, using
				// axis-aligned boxes of half-size radius.
				for (int z = i + 1; z < activeCount; z++)
				{
					if (alive[z] && active[z]
						&& ((flags[z] & 2) > 0))
					{
						final boolean collide = (posX[i] - radius[i] < posX[z] + radius[z])
							&& (posX[i] + radius[i] > posX[z] - radius[z])
							&& (posY[i] - radius[i] < posY[z] + radius[z])
							&& (posY[i] + radius[i] > posY[z] - radius[z])
							&& (posZ[i] - radius[i] < posZ[z] + radius[z])
							&& (posZ[i] + radius[i] > posZ[z] - radius[z]);
						if (collide)
						{
							if (i == 0)
							{
								RepulsionSolver.applyRepulsion(i, z, radius[i] + radius[z],
									100000, 3);
							}else
							{
								RepulsionSolver.applyRepulsion(i, z, radius[i] + radius[z],
									55000, 3);
							}
						}else if (active[z]
							&& ((flags[z] & 0x1000) > 0)
							&& (posX[z] - radius[z]) < (posX[0] + (radius[0] << 1))
							&& (posX[z] + radius[z]) > (posX[0] - (radius[0] << 1))
							&& (posY[z] - radius[z]) < (posY[0] + (radius[0] << 1))
							&& (posY[z] + radius[z]) > (posY[0] - (radius[0] << 1)))
						{
							// This test runs for every qualifying earlier body, so it may fire
							// more than once per call for the same z.
							CombatHandler.handleSelection(0, z);
						}
					}
				}
			}
		}
	}




	public static boolean isBlocked(int x, int y, int t)
	{
		// A negative sprite id, off the map, counts as blocked.
		int idx = TerrainMap.getSpriteId(x >> 16, y >> 16);
		if (idx >= 0 && (TerrainMap.mapData[idx] & t) <= 0)
		{
			return false;
		}

		return true;
	}




	public static void clampPositions(int x0, int y0, int z0, int x1, int y1,
		int z1)
	{
		// Only the upper limits come from the arguments; the lower limit is always 0.
		for (int i = 0; i < objectCount; i++)
		{
			if (active[i])
			{
				if (posX[i] < 0) posX[i] = 0;

				if (posX[i] > x1) posX[i] = x1;

				if (posY[i] < 0) posY[i] = 0;

				if (posY[i] > y1) posY[i] = y1;

				if (posZ[i] < 0) posZ[i] = 0;

				if (posZ[i] > z1) posZ[i] = z1;
			}
		}
	}
}
