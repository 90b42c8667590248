#!/usr/bin/env python3
"""Writes the game's resource pack, src/main/resources/head.bfc (index) and 0.bfc (bank 0),
from the tables beside this script: sprites.txt, menus.txt, texts.txt, moregames.txt, and
levels.py when present (levels, scripts and their texts). Run it from anywhere: python3 data/makepack.py
Formats are those the game's readers expect; all numbers big-endian."""
import math, os, struct, sys, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "resources")
LANGS = 2
# First text id of each chunk 0..17, then one past the last: 1-5 and 16 stay loaded, 6-15 are
# the levels' own texts, 17 is the more-games screen's.
CHUNKS = [0, 0, 100, 200, 300, 386] + [500 + 100 * i for i in range(10)] + [1500, 2000, 2100]


def crc16(name):
    crc = 0xFFFF
    for ch in name:
        for b in (ord(ch) >> 8, ord(ch) & 255):
            crc ^= b << 8
            for _ in range(8):
                crc = (crc << 1 ^ 0x1021 if crc & 0x8000 else crc << 1) & 0xFFFF
    return crc


def s16(*v):
    return struct.pack(">%dh" % len(v), *v)


def ints(v):
    return bytes([len(v)]) + struct.pack(">%di" % len(v), *v)


def png(w, h, fill):
    """The smallest PNG of that size: one palette colour, transparent when fill is '-'."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rgb = bytes.fromhex("000000" if fill == "-" else fill)
    rows = zlib.compress(bytes(h * (1 + (w + 7) // 8)), 9)
    trns = chunk(b"tRNS", b"\0") if fill == "-" else b""
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 1, 3, 0, 0, 0))
            + chunk(b"PLTE", rgb) + trns + chunk(b"IDAT", rows) + chunk(b"IEND", b""))


def lines(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return [l.rstrip("\n") for l in f if l.strip() and not l.startswith("#")]


def two(text):
    parts = text.split(" / ")
    return [parts[0], parts[-1]]


files = {}          # pack id (u16) -> bytes, in the order the loading reads them
names = {}          # pack id -> name, to catch two names with one crc


def put(key, data):
    fid = crc16(key) if isinstance(key, str) else key & 0xFFFF
    if fid in files:
        sys.exit("pack id %d given twice (%s, %s)" % (fid, names[fid], key))
    files[fid], names[fid] = data, key


texts = {int(l.split(" ", 1)[0]): two(l.split(" ", 1)[1]) for l in lines("texts.txt")}
for n in range(1, 14):
    texts.setdefault(419 + n, two("Level %d / Niveau %d" % (n, n)))     # LevelSelect's level names
labels = {}         # "English / French" -> text id


def text_id(t):
    if t == "-":
        return -1
    if t.startswith("@"):
        return int(t[1:])
    if t not in labels:
        labels[t] = 100 + len(labels)
        assert labels[t] < CHUNKS[3], "more menu labels than chunk 2 holds"
        texts[labels[t]] = two(t)
    return labels[t]


def codes(words):
    out, kinds = [], {"act": 1, "open": 2, "set": 3}
    for kind, arg in zip(words[::2], words[1::2]):
        target, _, a = arg.partition(":")
        out.append(kinds[kind] << 16 | int(target) << 8 | int(a or 0) & 255)
    return out


def menus():
    screens, cur = [], None
    for l in lines("menus.txt"):
        w = l.split()
        if w[0] == "screen":
            cur = {"head": (int(w[2]), int(w[3]), text_id(" ".join(w[4:]))), "enter": [], "reload": [], "items": []}
            screens.append(cur)
        elif w[0] in ("enter:", "reload:"):
            cur[w[0][:-1]] = codes(w[1:])
        elif w[0] == "-":
            label, keys, code = [p.strip() for p in l[1:].split("|")]
            k = [-1 if x == "-" else int(x) for x in keys.split()]
            cur["items"].append((text_id(label), k[0], k[1], codes(code.split())))
        elif w[0] == "levels":
            for n in range(int(w[1]), int(w[2]) + 1):
                cur["items"].append((text_id("Level %d / Niveau %d" % (n, n)), 1, 4, codes(["act", "18:%d" % n])))
                cur["items"].append((text_id("Level %d (locked) / Niveau %d (verrouillé)" % (n, n)), 1, 4, []))
        elif w[0] == "starts":
            for k in range(int(w[2])):
                screens.append({"head": (0, 3, -1), "enter": [], "reload": [], "items": [
                    (text_id("Start level %d / Commencer le niveau %d" % (k + 1, k + 1)), 1, 4, codes(["act", "18:%d" % (k + 1)])),
                    (text_id("Main menu / Menu principal"), 1, 4, codes(["open", "3"]))]})
    out = bytes([len(screens)])
    for s in screens:
        paged, back, title = s["head"]
        out += bytes([len(s["items"]), paged, back]) + struct.pack(">i", title) + b"\0" + ints(s["enter"]) + ints(s["reload"])
        for label, left, right, c in s["items"]:
            out += struct.pack(">ibb", label, left, right) + ints(c)
    return out


# Loading reads these in this order (StateManager state 11, GameLoop2.loadLevelData).
put(32664, s16(*[round(1024 * math.cos(math.radians(d))) for d in range(360)]))
sprites, colls, images = [], [], {}
for l in lines("sprites.txt"):
    first, count, w, h, ax, ay, fill = l.split()
    sprites.append((int(first), int(count), int(w), int(h), int(ax), int(ay), fill))
table = [None] * (sprites[-1][0] + sprites[-1][1])
for first, count, w, h, ax, ay, fill in sprites:
    for i in range(first, first + count):
        if fill == "rt" or i == first:
            colls.append((3, 0, 0) if fill == "rt" else (0, crc16("img%dx%d%s.png" % (w, h, fill)), 0))
            if fill != "rt":
                images[colls[-1][1]] = (w, h, fill)
        table[i] = (len(colls) - 1, w, h, ax, ay)
colls.append((0, crc16("img16x16808080.png"), 0))
images[colls[-1][1]] = (16, 16, "808080")
table = [t or (len(colls) - 1, 16, 16, 8, 8) for t in table]
put(4278, s16(len(table), len(colls)) + b"".join(s16(c, w, h, 0, 0, 0, ax, ay) for c, w, h, ax, ay in table)
    + b"".join(struct.pack(">bHH", *c) for c in colls))
put("hdr", bytes([LANGS, 0, len(CHUNKS) - 1]) + s16(*CHUNKS))
for name, size, style in (("text", 0, 0), ("RH", 16, 1), ("MG", 0, 1), ("text_small", 8, 0)):
    put(name + "_img.png", png(1, 1, "-"))
    put(name + ".rff", bytes([size, style]))
menu_table = menus()
levels = None
if os.path.exists(os.path.join(HERE, "levels.py")):
    sys.path.insert(0, HERE)
    import levels
    texts.update(levels.strings())
for c in range(1, len(CHUNKS) - 1):
    for lang in range(LANGS):
        put("lang%d_%d" % (lang, c), b"".join(
            s16(len(t)) + t for t in (texts.get(i, ["", ""])[lang].encode("latin-1") for i in range(CHUNKS[c], CHUNKS[c + 1]))))
put(31687, s16(*[round(256 * math.cos(math.radians(d))) for d in range(360)]))
put(4123, menu_table)
# The intro's scene (state 7): end time 100, one shape, one entity drawing it, one event slot and
# one event: entity 0's scale (attribute 3) grows on curve 0 from 0 to 4000 between times 0 and 60,
# so the shape grows from the screen's centre. The shape (file 24103): colour, then a rectangle.
put(24102, s16(100, 1, 24103, 1, 1, 5, 0x0003, 0, 0, 60, 4000))
put(24103, struct.pack(">6B6b2b", 0, 0, 0xe0, 0xc0, 0x40, 3, -40, -20, 40, -20, -40, 20, 0, 0))
for fid, (w, h, fill) in images.items():
    put(fid, png(w, h, fill))
# The more-games page: ISO-8859-1 lines, the first one its title.
put("moregames", open(os.path.join(HERE, "moregames.txt"), "rb").read())
if levels:
    for key, data in levels.files().items():
        put(key, data)

head, bank, at = struct.pack(">H", len(files)), b"", 0
for fid, data in files.items():
    head += struct.pack(">HB", fid, 0) + at.to_bytes(3, "big") + b"\0" + len(data).to_bytes(3, "big")
    bank += data
    at += len(data)
os.makedirs(OUT, exist_ok=True)
open(os.path.join(OUT, "head.bfc"), "wb").write(head)
open(os.path.join(OUT, "0.bfc"), "wb").write(bank)
print("%d files, %d bytes" % (len(files), len(bank)))
