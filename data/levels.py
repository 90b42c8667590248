"""Level data for the pack: action level maps, terrain, decor, scripts, and the level,
briefing and shop texts.

files() gives {name or numeric id: bytes}, strings() gives {text id: [lang 0, lang 1]}.
Every action level shares one ground (levels/room.txt) and one layout; only its texts and
the ids its scripts name differ. All values are big-endian, as PackFile reads them.
"""
import os
import struct

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "levels")

# Levels 1..14; 4, 9, 12 and 14 are mini-game stages (GameBoard), which read no level files.
ACTION_LEVELS = [1, 2, 3, 5, 6, 7, 8, 10, 11, 13]
# TerrainMap.terrainIds and DecorLayer.decorFileIds, indexed by level.
TERRAIN_IDS = [0, 2, 2, 3, 0, 5, 4, 2, 3, 1, 4, 3, 2, 5, 3]
DECOR_IDS = [0, 2, 2, 3, -1, 5, 4, 2, 3, -1, 4, 3, -1, 5, -1]
# Input.keyCodeMap: the text chunk each level selects.
LEVEL_CHUNKS = [6, 7, 8, 0, 9, 10, 11, 12, 0, 13, 14, 0, 15, 0]
BRIEFING_IDS = range(386, 401)          # LevelMenu.levelIds

BLOCK_TABLE = -25129
TILE_FLAGS = -2196

# Tile indexes (sprite 44 + tileBase + 3 * index); 0..10 are the placed objects' pictures.
# Tile flags: bit 1 wall, bit 4 cover (the player hides in it, enemies are blocked).
FLOOR, WALL, DECOR, COVER = 11, 12, 13, 14
TILE_COUNT = 69
FLAGS = {WALL: 1, COVER: 4}

# Script opcodes (ScriptRunner.runScript). A dialog only holds the script at the next YIELD.
YIELD, DIALOG, EXIT, CLOSE_DIALOG, TARGET = 0, 5, 7, 10, 16
OBJECTIVE_TEXT, PERSIST_ADD, BANNER_NUM, BANNER = 29, 52, 66, 67

# Script slots: 0 opens the level, 1 wins it, 2/4 loot and 3/5 alerts of the two enemies
# (enemy slots must be above 0), 6 and 7 the placed objects'.
OPEN, GOAL, LOOT1, ALERT1, LOOT2, ALERT2, CHEST, SIGN = 0, 1, 2, 3, 4, 5, 6, 7

# Per-level texts: level text chunk c (6..15) holds ids 500 + 100 * (c - 6) up to 99 more.


def level_text(level, n):
    return 500 + 100 * (LEVEL_CHUNKS[level - 1] - 6) + n


def u8(*values):
    return bytes(v & 255 for v in values)


def s16(*values):
    return b"".join(struct.pack(">h", v) for v in values)


def ints(*values):
    return b"".join(struct.pack(">i", v) for v in values)


def read_rows(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return [line.rstrip("\n") for line in f if line.strip() and not line.startswith("# ")]


# Ground ------------------------------------------------------------------------------------

def blocks():
    """The block table: 0 floor, 1 wall, 2 floor with a wall in its middle tile, 3 cover."""
    table = [[FLOOR] * 9, [WALL] * 9, [FLOOR] * 4 + [WALL] + [FLOOR] * 4, [COVER] * 9]
    out = s16(len(table))
    for tiles in table:
        out += s16(*tiles)
        for _ in tiles:
            out += u8(0, 0)             # tile type 0 (plain), height 0
    return out


def tile_flags():
    return u8(*[FLAGS.get(t, 0) for t in range(TILE_COUNT)])


def terrain():
    rows = read_rows("room.txt")
    code = {".": 0, "#": 1, "o": 2, "*": 3}
    out = u8(len(rows[0]), len(rows))
    for row in rows:
        out += u8(*[code[c] for c in row])
    out += bytes(len(rows[0]) * len(rows))   # block heights
    return out


def decor():
    # Two pieces (tile index DECOR), at the screen position of tiles (8, 18) and (19, 8).
    spots = [(8, 18), (19, 8)]
    out = s16(len(spots))
    for q, d in spots:
        out += s16(DECOR, (q - d) * 28 - 28, (q + d) * 14)
    return out


# Map -----------------------------------------------------------------------------------------

PLAYER = (5, 5, 0)
# x, y, alert slot, loot slot, direction, kind (None: by level), route mode (3 loops, 5 goes
# once and stands; with no route an enemy never looks out), waypoint numbers.
ENEMIES = [(16, 5, ALERT1, LOOT1, 4, None, 3, [0, 1, 2]),
           (18, 15, ALERT2, LOOT2, 6, 0, 5, [3])]
TURRETS = [(6, 18, 7, 1)]               # x, y, direction (5 or 7 draw a body), range
WAYPOINTS = [(16, 5, 12), (16, 11, 12), (10, 11, 12), (18, 15, 1)]   # x, y, ticks to wait
TRIGGERS = [(5, 5, 8, OPEN), (19, 19, 8, GOAL)]          # x, y, half size / 8192, slot
# Objects (NpcController): x, y, slot fired on use, kind (0 taken like loot, 2 stays).
OBJECTS = [(8, 7, CHEST, 0), (12, 4, SIGN, 2)]


def map_file(level):
    counts = 1 + len(ENEMIES) + len(TURRETS) + len(OBJECTS)
    out = u8(0, 0) + bytes(8)           # unread byte, mode 0 (ModeSwitch), eight unread bytes
    out += struct.pack(">HH", counts + len(WAYPOINTS) + len(TRIGGERS), counts)
    out += u8(*PLAYER) + u8(0)
    out += u8(len(ENEMIES))
    for x, y, fire, lock, direction, kind, mode, route in ENEMIES:
        if kind is None:
            kind = level % 3
        out += u8(x, y, 0, fire, lock, direction, kind, 0)
        out += u8(mode, len(route), *route)
        out += u8(0, 0)                 # no turn or attack route
    out += u8(len(TURRETS))
    for x, y, direction, reach in TURRETS:
        out += u8(x, y, 0, direction, reach)
    out += u8(len(OBJECTS))
    for x, y, slot, kind in OBJECTS:
        out += u8(x, y, 128 | slot, kind)
    out += u8(len(WAYPOINTS))
    for x, y, wait in WAYPOINTS:
        out += u8(x, y, wait)
    out += u8(len(TRIGGERS))
    for x, y, size, slot in TRIGGERS:
        out += u8(x, y, size, slot, 0)  # owner: slot, then 0 = fires on the player
    return out


def first_trigger():
    return 5 + len(ENEMIES) + len(TURRETS) + len(OBJECTS) + len(WAYPOINTS)


def scripts(level):
    t = lambda n: level_text(level, n)
    goal = first_trigger() + 1
    return {
        OPEN: (TARGET, goal, OBJECTIVE_TEXT, t(0), DIALOG, 0, t(0), YIELD, CLOSE_DIALOG),
        LOOT1: (PERSIST_ADD, 0, 100, BANNER_NUM, t(1), 100),
        LOOT2: (PERSIST_ADD, 0, 150, BANNER_NUM, t(1), 150),
        ALERT1: (BANNER, t(2)),
        ALERT2: (BANNER, t(2)),
        GOAL: (DIALOG, 0, t(3), YIELD, CLOSE_DIALOG, EXIT, 1),
        CHEST: (PERSIST_ADD, 0, 50, BANNER_NUM, t(1), 50),
        SIGN: (BANNER, t(4)),
    }


# Entry points ------------------------------------------------------------------------------

def files():
    out = {BLOCK_TABLE: blocks(), TILE_FLAGS: tile_flags(),
           "mission_failed.bms": ints(EXIT, 0)}
    for level in ACTION_LEVELS:
        out["map%d.bin" % level] = map_file(level)
        out["terrain%d.bin" % TERRAIN_IDS[level]] = terrain()
        if DECOR_IDS[level] >= 0:
            out["decor%d.bin" % DECOR_IDS[level]] = decor()
        for slot, ops in scripts(level).items():
            out["Script_%d_%d.bin" % (level, slot)] = ints(*ops)
    return out


def strings():
    out = {}
    fixed = {}
    for row in read_rows("texts.txt"):
        key, first, second = row.split("\t")
        if key == "B":
            for i, text_id in enumerate(BRIEFING_IDS):
                out[text_id] = [first.format(L=i + 1), second.format(L=i + 1)]
        elif key.startswith("L+"):
            for level in ACTION_LEVELS:
                out[level_text(level, int(key[2:]))] = [first.format(L=level), second.format(L=level)]
        else:
            fixed[int(key)] = [first, second]
    out.update(fixed)
    return out


if __name__ == "__main__":
    for name, data in sorted(files().items(), key=lambda kv: str(kv[0])):
        print(name, len(data))
    for text_id, texts in sorted(strings().items()):
        print(text_id, texts)
