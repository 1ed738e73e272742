#!/usr/bin/env python3
"""Writes every resource of the game into src/main/resources/ (run from the repo root:
python3 tools/gen_resources.py). Standard library only; the output is the same byte for byte
on every run.

Data files are written in their plainest working form, exactly as their loaders read them.
Art is a blank placeholder: one flat colour per image (fonts: a glyph colour on a transparent
ground, so text shows as blocks), sized so that every frame the tables cut from it lies inside.
The menu texts and layouts come from tools/menu_data.py (menu_data.menu_bytes())."""

import math
import os
import struct
import sys
import zlib

OUT = os.path.join('src', 'main', 'resources')


def write(name, data, size=None):
    if size is not None and len(data) != size:
        raise SystemExit('%s: %d bytes, the loader reads %d' % (name, len(data), size))
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def le16(values):
    return b''.join(struct.pack('<h', v) for v in values)


def signed(values):
    return b''.join(struct.pack('<b', v) for v in values)


# ---------------------------------------------------------------- PNG writing

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def stored_zlib(raw):
    """zlib stream of uncompressed (stored) deflate blocks, the layout loadSprite reverses."""
    out = b'\x78\x01'
    for i in range(0, len(raw), 65535):
        block = raw[i:i + 65535]
        last = 1 if i + 65535 >= len(raw) else 0
        out += struct.pack('<BHH', last, len(block), len(block) ^ 0xffff) + block
    return out + struct.pack('>I', zlib.adler32(raw))


def png(w, h, colours, rows, transparent0=False, size=None, stored=False):
    """8-bit indexed PNG. rows: h byte strings of w palette indexes. The PLTE chunk always
    starts at byte 33 (its colours at 41), where the palette files copy their records. size pads
    the file to that exact length with an ancillary chunk."""
    raw = b''.join(b'\x00' + r for r in rows)
    data = stored_zlib(raw) if stored else zlib.compress(raw, 9)
    out = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    out += chunk(b'PLTE', bytes(c for rgb in colours for c in rgb))
    if transparent0:
        out += chunk(b'tRNS', b'\x00')
    out += chunk(b'IDAT', data)
    end = chunk(b'IEND', b'')
    if size is not None:
        gap = size - len(out) - len(end)
        if gap != 0 and gap < 12:
            raise SystemExit('cannot pad a %dx%d image to %d bytes' % (w, h, size))
        if gap:
            out += chunk(b'paDd', bytes(gap - 12))
    return out + end


def flat_rows(w, h, index=1):
    return [bytes([index]) * w] * h


def rgb(value):
    return ((value >> 16) & 255, (value >> 8) & 255, value & 255)


def flat_png(w, h, colour):
    return png(w, h, [(0, 0, 0), rgb(colour)], flat_rows(w, h))


def flip_header(png_data, w, h, rows):
    """20-byte big-endian header for loadSprite: IDAT chunk offset, IDAT data length, then the
    Adler-32 and IDAT CRC of the data with every row mirrored, then bytes per row and rows."""
    offset = 8
    while png_data[offset + 4:offset + 8] != b'IDAT':
        offset += 12 + struct.unpack('>I', png_data[offset:offset + 4])[0]
    length = struct.unpack('>I', png_data[offset:offset + 4])[0]
    mirrored = b''.join(b'\x00' + r[::-1] for r in rows)
    data = stored_zlib(mirrored)
    assert len(data) == length
    return struct.pack('>IIIIHH', offset, length, zlib.adler32(mirrored),
                       zlib.crc32(b'IDAT' + data), w, h)


def palette_file(records):
    """decodeImage's palette file: LE int offset of the PLTE colours (41), LE int record length,
    then per record the PLTE payload and its CRC."""
    length = len(records[0]) * 3 + 4
    out = struct.pack('<II', 41, length)
    for colours in records:
        payload = bytes(v for colour in colours for v in colour)
        out += payload + struct.pack('>I', zlib.crc32(b'PLTE' + payload))
    return out


# ---------------------------------------------------------------- colours

# The team colours of GameData.palette, so a team's kit matches its dots on the overhead view.
TEAM = [0xC33861, 0xF7F227, 0x203EC0, 0x1176FF, 0x5A9E48, 0xCB7200, 0x313131, 0x3844C9,
        0x751013, 0x0E3D82, 0x0C1337, 0x202F6D, 0x1E6542, 0x046F49, 0xC94300, 0x6B0F1E]
GROUND = [0x4C8C3C, 0x6A9A40, 0x8A9A50, 0x3C7A50]      # pbg variants 0-3 (BATGROUND 0-6 -> 0,1,2,3,2,1,3)
MENU_TEXT = [0xFFFFFF, 0xE0E0E0, 0xFFE040, 0xFFFFC0]   # menu font palettes: fonts 0, 5, 6, 7


def colour_set(count, first):
    """count colours: index 0 black, index 1 the image's colour (the one every pixel uses), the
    rest a grey ramp."""
    greys = [(k * 255 // count,) * 3 for k in range(2, count)]
    return [(0, 0, 0), rgb(first)] + greys


def write_palettes():
    write('batsmanpal.bin', palette_file([colour_set(32, c) for c in TEAM]), 1608)
    write('batrunpal.bin', palette_file([colour_set(32, c) for c in TEAM]), 1608)
    write('fielderpal.bin', palette_file([colour_set(48, c) for c in TEAM]), 2376)
    write('pbgpal.bin', palette_file([colour_set(128, c) for c in GROUND]), 1560)
    write('menufontpal.bin', palette_file([colour_set(16, c) for c in MENU_TEXT]), 216)


# ---------------------------------------------------------------- sprite sheets and tables

# Palette sprite sheets: a row of equal cells, every pixel palette index 1.
# name: (PNG size the loader passes, colours in its palette, cell w, cell h, cells, mirrored)
SHEETS = {
    'batsman0':   (52674, 32, 20, 56, 4, True),
    'batsman1':   (52469, 32, 20, 56, 4, True),
    'batsman2':   (33609, 32, 20, 56, 4, True),
    'keeper0':    (17636, 32, 16, 32, 4, True),
    'keeper1':    (18731, 32, 16, 32, 4, True),
    'keeper2':    (8438, 32, 16, 32, 4, True),
    'bowler':     (3775, 32, 16, 34, 4, False),
    'bowler1':    (506, 32, 16, 34, 2, False),
    'batsmanrun': (695, 32, 10, 16, 2, True),
    'fielder':    (2709, 48, 20, 36, 2, False),
}


def write_sheets():
    for name, (size, count, cw, ch, cells, mirrored) in SHEETS.items():
        w, h = cw * cells, ch
        rows = flat_rows(w, h)
        colours = colour_set(count, TEAM[0])
        data = png(w, h, colours, rows, size=size, stored=mirrored)
        write(name + '.png', data, size)
        if mirrored:
            write(name + 'flp.bin', flip_header(data, w, h, rows), 20)


def anim_table(size, frames):
    """drawAnimSequence's table: 3 header bytes (animation count, 0, 0), then per animation
    [piece count, frame width, x shift, LE16 offset of its pieces], then 7-byte pieces
    [image, src x, src y, w, h, dest x, dest y]; zero-padded to the size the loader reads."""
    head = bytearray([len(frames), 0, 0])
    body = bytearray()
    start = 3 + 5 * len(frames)
    for width, pieces in frames:
        head += bytes([len(pieces), width, 0]) + struct.pack('<H', start + len(body))
        for piece in pieces:
            body += bytes(piece)
    data = bytes(head + body)
    assert len(data) <= size
    return data + bytes(size - len(data))


def figure(frame, images, sheet, dx, dy):
    """One piece: frame f cuts cell (f // images) % cells of image f % images, dest (dx, dy)."""
    _, _, cw, ch, cells, _ = SHEETS[sheet]
    image = frame % images
    cell = (frame // images) % cells
    return [(image, cell * cw, 0, cw, ch, dx, dy)]


def write_anim_tables():
    # Origins are anchor - (88, 110) (duck: x - 88; fielder: the (43, 51) catch scene), so the
    # figures stand centred on their anchors; frame width 176 mirrors them about the anchor.
    # batsman: feet on the crease point (88, 110); 80 animations, images batsman0-2.
    write('batsman.bin', anim_table(963, [(176, figure(f, 3, 'batsman0', 78, 54))
                                          for f in range(80)]), 963)
    # keeper: depth 1700 projects 41 px above the batsman's anchor, so feet at y 69.
    write('keeper.bin', anim_table(483, [(176, figure(f, 3, 'keeper0', 80, 37))
                                         for f in range(40)]), 483)
    # bowler: frames 0-32 (long run-up) from bowler.png, 33-56 from bowler1.png, standing on
    # the two 20-px bowlerbg strips (origin y = top of the upper strip).
    frames = [(176, figure(f, 1, 'bowler', 80, 4)) for f in range(33)]
    frames += [(176, [(1, 16 * (f % 2), 0, 16, 34, 80, 4)]) for f in range(24)]
    write('bowler.bin', anim_table(1891, frames), 1891)
    # runners on the side view: feet on the anchor.
    write('batsmanrun.bin', anim_table(75, [(176, figure(f, 1, 'batsmanrun', 83, 94))
                                            for f in range(6)]), 75)
    # duck: 24x20 cells of duck.png, walking along y 183-203.
    write('duck.bin', anim_table(39, [(176, [(0, 24 * f, 0, 24, 20, 76, 100)])
                                      for f in range(3)]), 39)
    # fielder in the 90x110 catch scene drawn at (43, 51).
    write('fielder.bin', anim_table(51, [(90, figure(f, 1, 'fielder', 35, 60))
                                         for f in range(4)]), 51)


def write_rect_tables():
    # hud.bin: bar type 0 (two lines of font 4) and type 12 (one line of font 3), each left cap,
    # middle tile, right cap as [w, h, src x, src y]; hud.png is 12x35.
    write('hud.bin', signed([3, 25, 0, 0, 6, 25, 3, 0, 3, 25, 9, 0,
                             3, 10, 0, 25, 6, 10, 3, 25, 3, 10, 9, 25]), 24)
    # bowlmeter.bin around (41, 100), [w, h, src x, src y, anchor x, anchor y]: frame, timing
    # fill (same height, so the fill reaches the top at release), marker 30 px up (byte 17, the
    # divisor of launchBall), then the two indicator lamps right of the meter.
    write('bowlmeter.bin', signed([10, 40, 0, 0, 5, 40,
                                   6, 40, 10, 0, 3, 40,
                                   14, 2, 16, 0, 7, 30,
                                   6, 6, 16, 2, -8, 40,
                                   6, 6, 22, 2, -8, 40]), 30)
    # bowlmarker.bin: 10 ground markers centred on their point, side by side in bowlmarker.png:
    # 0-2 by accuracy (large, medium, small), 3 spare, 4-6/8/9 delivery types, 7 aim marker.
    sizes = [(16, 8), (12, 6), (8, 4), (8, 4), (10, 5), (10, 5), (10, 5), (6, 3), (10, 5), (10, 5)]
    marks, x = [], 0
    for w, h in sizes:
        marks += [w, h, x, 0, w // 2, h // 2]
        x += w
    write('bowlmarker.bin', signed(marks), 60)
    # wickets.bin: at (88, 103), the stumps' base. 0 stumps; 1-8 bails and pieces flying up and
    # out; 9 and 10 the stumps alone (second run-up, idle). wickets.png is 59x22.
    wickets = [9, 22, 0, 0, 4, 22]
    for k in range(1, 9):
        wickets += [4, 2, 9 + 4 * (k - 1), 0, 4 - 2 * (k % 4), 22 + 3 * k]
    wickets += [9, 22, 41, 0, 4, 22, 9, 22, 50, 0, 4, 22]
    write('wickets.bin', signed(wickets), 66)
    # fieldmeter.bin: 0-6 a bar growing inside the backdrop, 7 the 100x40 backdrop centred on
    # x 88 with its bottom at y 51.
    meter = []
    for k in range(7):
        meter += [12 * (k + 1), 8, 0, 0, -6, -26]
    write('fieldmeter.bin', signed(meter + [100, 40, 0, 0, 0, 0]), 48)
    # umpire.bin: four 48x64 panels stacked in umpire.png: four, six, out, not out.
    write('umpire.bin', bytes([48, 64, 0, 0, 48, 64, 0, 64, 48, 64, 0, 128, 48, 64, 0, 192]), 16)
    # bowlerbg.bin: [w, h, src x, src y]: 0-3 upper strip per ground variant, 4 bottom strip,
    # all 176x20, stacked in bowlerbg.png (176x100).
    write('bowlerbg.bin', bytes(v for k in range(5) for v in (176, 20, 0, 20 * k)), 20)
    # bowlerarrows.bin: aim arrow for slots 0-1, then for slots 2-3 (same height).
    write('bowlerarrows.bin', bytes([9, 7, 0, 0, 9, 7, 9, 0]), 8)
    # flags.bin: 16 flags of 24x16 in a 4x4 grid (flags.png 96x64).
    write('flags.bin', bytes(v for t in range(16) for v in (24, 16, 24 * (t % 4), 16 * (t // 4))), 64)
    # tablebars.bin: 6 styles, each left cap, tile, right cap as [w, h, src x, src y, 0, 0];
    # 9 px high (table font line height); tablebars.png 8x54.
    write('tablebars.bin', bytes(v for s in range(6)
                                 for part in ((2, 0), (4, 2), (2, 6))
                                 for v in (part[0], 9, part[1], 9 * s, 0, 0)), 108)
    # menu bars: 11 px high (menu font line height), byte 5 lift 0; blue has 3 styles.
    write('menubarsblue.bin', bytes(v for s in range(3)
                                    for part in ((2, 0), (4, 2), (2, 6))
                                    for v in (part[0], 11, part[1], 11 * s, 0, 0)), 54)
    write('menubarsred.bin', bytes(v for part in ((2, 0), (4, 2), (2, 6))
                                   for v in (part[0], 11, part[1], 0, 0, 0)), 18)
    # menuarrows.bin: right arrow w, h at 0-1 and src at 2-3; left arrow w, h at 6-7 and src at
    # 8-9 (menuarrows.png 10x7; bytes 4-5 and 10-11 are not read).
    write('menuarrows.bin', bytes([5, 7, 0, 0, 0, 0, 5, 7, 5, 0, 0, 0]), 12)
    # gametopbar.bin is loaded but never read: a 3-part bar of gametopbar.png (16x12).
    write('gametopbar.bin', bytes([4, 12, 0, 0, 8, 12, 4, 0, 4, 12, 12, 0]), 12)


# ---------------------------------------------------------------- plain art

ART = {  # name: (w, h, colour)
    'ddl': (176, 220, 0x202020), 'logo0': (176, 220, 0x303070), 'title': (176, 220, 0x2E6B2E),
    'mbg': (176, 220, 0x1E3C78), 'overheadbg': (176, 220, 0x3C7A3C),
    'menuoverlay': (176, 180, 0x14285A), 'isoPitch': (172, 114, 0x5AA048),
    'flags': (96, 64, 0xE0E0E0), 'selectionbg': (176, 704, 0x284A8A),
    'menubarsblue': (8, 33, 0x3060C0), 'menubarsred': (8, 11, 0xC03030),
    'menuarrows': (10, 7, 0xFFD020), 'tablebars': (8, 54, 0x203A70), 'mys': (7, 9, 0xFFD020),
    'duck': (72, 20, 0xF0E040), 'umpire': (48, 256, 0xF0F0F0), 'fieldmeter': (100, 40, 0x806030),
    'bowlerbg': (176, 100, 0x70A0D0), 'field': (90, 110, 0x4C9C40), 'sidepitch': (176, 56, 0x6A9A50),
    'noball': (30, 10, 0xE03020), 'bowlmarker': (100, 8, 0xFFFFFF), 'hawkeye': (50, 16, 0x101010),
    'bowlmeter': (30, 40, 0xE0A020), 'bowlerarrows': (18, 7, 0xFFFF00), 'hud': (12, 35, 0x8098B8),
    'wickets': (59, 22, 0xE8D8A0), 'gametopbar': (16, 12, 0x404040), 'paused': (60, 16, 0xFFFFFF),
}


def write_art():
    for name, (w, h, colour) in ART.items():
        write(name + '.png', flat_png(w, h, colour))
    bg = png(176, 220, colour_set(128, GROUND[0]), flat_rows(176, 220), size=9581)
    write('pbg.png', bg, 9581)


# ---------------------------------------------------------------- fonts

# name: (glyph count, glyph w, glyph h, block w, glyph colour or None for the palette font,
#        metrics file size)
FONTS = {
    'menufont':  (48, 6, 9, 5, None, 0x220),
    'tablefont': (52, 4, 6, 4, 0xFFFFFF, 0x238),
    'bigfont':   (28, 9, 12, 8, 0xFFE080, 0x1a8),
    'fontblack': (37, 5, 7, 4, 0x000000, 0x1de),
    'fontwhite': (38, 5, 7, 4, 0xFFFFFF, 0x1e4),
}


def write_fonts():
    """Metrics: 256 bytes char -> glyph (255 blank), then per glyph [w, h, src x, src y, 0,
    ascent]. Glyphs lie in a 16-column grid; each is a block of the glyph colour, with a
    transparent right column in the fonts that have no letter spacing. Every printable code 33-126 maps to a glyph, cycling over the
    glyphs other than 32 and 46 (which measureText counts as glyph 0) and the last five
    (accents); space is blank and advances by glyph 0's width."""
    for name, (count, gw, gh, bw, colour, size) in FONTS.items():
        usable = [g for g in range(count - 5) if g not in (32, 46)]
        charmap = bytearray([255] * 256)
        for c in range(33, 127):
            charmap[c] = usable[(c - 33) % len(usable)]
        glyphs = bytearray()
        for g in range(count):
            glyphs += bytes([gw, gh, gw * (g % 16), gh * (g // 16), 0, gh])
        write(name + '.bin', bytes(charmap + glyphs), size)

        w, h = gw * 16, gh * ((count + 15) // 16)
        cell = bytes([1] * bw + [0] * (gw - bw))
        rows = []
        for y in range(h):
            line = b''
            for x in range(16):
                line += cell if (y // gh) * 16 + x < count else bytes(gw)
            rows.append(line)
        if colour is None:   # menufont: palette-patched by decodeImage, exact length
            write(name + '.png', png(w, h, colour_set(16, MENU_TEXT[0]), rows, True, 0x469), 0x469)
        else:
            write(name + '.png', png(w, h, [(0, 0, 0), rgb(colour)], rows, True))


# ---------------------------------------------------------------- trig tables

def write_trig():
    # sin.bin: 64 unsigned LE16 = round(65536 sin(2 pi k / 256)), k = 0..63 (loadSinTable
    # builds the 256-entry 16.16 table from them).
    write('sin.bin', b''.join(struct.pack('<H', round(65536 * math.sin(2 * math.pi * k / 256)))
                              for k in range(64)), 128)
    # atan.bin: 8 (start, step) pairs for the octant tables of atan2Lookup (512 units a turn),
    # a 128-bit mask of the steps of round(atan(n / 128) * 256 / pi) (bit n set when entry n + 1
    # is one higher, most significant bit first), and the 4 diagonals (odd slots unused).
    octants = [0, 1, 128, -1, 256, -1, 128, 1, 0, -1, 384, 1, 256, 1, 384, -1]
    step = [round(math.atan(n / 128) * 256 / math.pi) for n in range(129)]
    bits = [1 if step[n + 1] > step[n] else 0 for n in range(128)]
    mask = []
    for word in range(8):
        value = 0
        for b in bits[16 * word:16 * word + 16]:
            value = value << 1 | b
        mask.append(value - 65536 if value > 32767 else value)
    diagonals = [64, 64, 192, 192, 448, 448, 320, 320]
    write('atan.bin', le16(octants + mask + diagonals), 64)


# ---------------------------------------------------------------- field and players

# Ground units (about 1 cm): origin mid-pitch, batsman's crease y 884, keeper y 1949, bowler's
# end y < 0, boundary radius 5182. Written as the file stores them: the code negates x.
POS = {
    'slip1': (-300, 1700), 'slip2': (-450, 1650), 'slip3': (-600, 1600), 'gully': (-900, 1300),
    'point': (-1900, 700), 'cover': (-1800, -200), 'extracover': (-1300, -900),
    'midoff': (-700, -1800), 'midon': (700, -1800), 'midwicket': (1800, -100),
    'squareleg': (1900, 700), 'shortleg': (500, 1100), 'fineleg': (1600, 3000),
    'thirdman': (-1800, 3300), 'longoff': (-1800, -4300), 'longon': (1800, -4300),
    'deepcover': (-3800, -1500), 'deepmidwicket': (3800, -1500), 'deepsquare': (4200, 900),
    'deeppoint': (-4200, 900),
}
FIELDS = [  # 7 settings x 9 fielders (chooseFieldSetting: 0 attacking .. 6 defensive, 4 spin)
    ['slip1', 'slip2', 'slip3', 'gully', 'point', 'cover', 'midoff', 'midon', 'shortleg'],
    ['slip1', 'gully', 'point', 'cover', 'midoff', 'midon', 'midwicket', 'squareleg', 'fineleg'],
    ['slip1', 'thirdman', 'point', 'cover', 'extracover', 'midoff', 'midon', 'midwicket', 'fineleg'],
    ['slip1', 'point', 'midoff', 'midon', 'midwicket', 'squareleg', 'shortleg', 'fineleg',
     'deepmidwicket'],
    ['slip1', 'shortleg', 'point', 'cover', 'midoff', 'midon', 'midwicket', 'deepmidwicket',
     'longon'],
    ['thirdman', 'point', 'cover', 'deepcover', 'longoff', 'longon', 'deepmidwicket',
     'squareleg', 'fineleg'],
    ['thirdman', 'deeppoint', 'deepcover', 'longoff', 'longon', 'deepmidwicket', 'deepsquare',
     'fineleg', 'midon'],
]


def write_fielders():
    write('fielderpos.bin', le16(v for row in FIELDS for name in row
                                 for v in (-POS[name][0], POS[name][1])), 252)


KEEPER = [6, 6, 6, 6, 2, 6, 7, 2, 1, 4, 4, 1, 5, 2, 9, 5]  # GameData.keeperSlots
# Bowler type by squad slot: 1 pace (long run-up), 2 and 3 the two slower kinds. Slots 8-10
# must bowl in every team (the challenge rotation 10, 9, 8 picks them unchecked); practice and
# nets use slot 10 and 7; every side keeps two pace and two slow bowlers besides its keeper.
BOWLS = {10: 1, 9: 1, 8: 2, 7: 3, 6: 1, 5: 2, 4: 3}


def write_stats():
    """16 teams x 14 players x 8 bytes: byte 0 = bit 7 left-handed | batting stat 1, bytes 1-3
    batting stats 2-4, bytes 4-6 bowling pace, accuracy, swing/spin, byte 7 bowler type."""
    out = bytearray()
    for team in range(16):
        for slot in range(14):
            vary = (team * 7 + slot * 3) % 11 - 5
            bat = 85 - 6 * slot if slot < 11 else 55
            left = 0x80 if (team + slot) % 4 == 1 else 0
            kind = BOWLS.get(slot, 0)
            if slot == KEEPER[team]:
                kind = 0 if slot < 8 else 3   # a keeper bowls only where slots 8-10 must
            if kind == 1:
                bowl = [80 + vary, 65 + vary, 55 + vary]
            elif kind:
                bowl = [35 + vary, 70 + vary, 65 + vary]
            else:
                bowl = [20, 20, 20]
            out += bytes([left | (bat + vary), bat + 5 + vary, bat - 5 + vary,
                          max(5, bat // 3 + vary)] + bowl + [kind])
    write('stats.bin', bytes(out), 1792)


# ---------------------------------------------------------------- sounds

def write_sounds():
    silence = bytes([128]) * 80   # 10 ms of 8-bit mono 8 kHz silence
    wav = (b'RIFF' + struct.pack('<I', 36 + len(silence)) + b'WAVE'
           + b'fmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
           + b'data' + struct.pack('<I', len(silence)) + silence)
    for name in ['swing', 'wickets', 'six', 'duck', 'howzat', 'four', 'bounce']:
        write(name + '.wav', wav)
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00'   # tempo, rest, end
    write('music.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
          + b'MTrk' + struct.pack('>I', len(track)) + track)


# ---------------------------------------------------------------- menu

def write_menu():
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    sys.dont_write_bytecode = True   # leave no __pycache__ in tools/
    try:
        import menu_data
    except ImportError:
        print('tools/menu_data.py not found: menu.bin not written')
        return
    data = menu_data.menu_bytes()
    if len(data) != 0x4a38:
        print('note: menu.bin is %d bytes; the loader reads %d' % (len(data), 0x4a38))
    write('menu.bin', data)


def main():
    os.makedirs(OUT, exist_ok=True)
    write_trig()
    write_fielders()
    write_stats()
    write_palettes()
    write_sheets()
    write_anim_tables()
    write_rect_tables()
    write_art()
    write_fonts()
    write_sounds()
    write_menu()


if __name__ == '__main__':
    main()
