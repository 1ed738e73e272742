"""The menu data file, menu.bin: every menu screen, layout and text of the game.

gen_resources.py calls menu_bytes() and writes the result to src/main/resources/menu.bin.
Run this file on its own (python3 tools/menu_data.py) to check the data with a small reader
that follows MenuScreen's reading code.

File layout, as MenuScreen reads it (all ints are 32-bit little-endian):
  header     int N, then N pairs (section id, absolute offset)       findSectionOffset
  section    int count, then count absolute offsets                  getRecordOffset(i, section)
  text       uint16 length, then the bytes (ASCII 32..126 and '\\n')  drawRecordRow, wrapText
  section 0  offsets to texts, by id                                 getRecordOffset(id, 0)
  section 1  offsets to tables (int count, offsets to texts)         getRecordField(id, j)
             A label (screen title, entry, item, soft key) is field 0 of its table.
  section 2  offsets to screen records, by screen id                 openScreen
  section 4  offsets to layouts, by layout id                        openScreen, drawScreen
The loader reads exactly 0x4a38 bytes for this edition, so the file is zero-padded to that size.

Screen record (openScreen):
  0 entry count E, 1 item count I, 2 layout id, 3 layout row that lists the items,
  4 back link and 5 saved selection (written at run time, never read), 6..9 entries per layout row,
  10..13 left and 14..17 right soft key: label id (-1 none, < 128), kind (-1 none, 3 open the
  target screen after the squash animation, 8 act as the selected item), target screen, action.
  18.. E entries [text id, kind (1 wrapped text block, else one line), icon (unused),
  drawEntry kind]
  then I items [label id, kind (3 open target, 4 value on a second line, 9 value inline with no
  bar or label, 10 no bar or label), value table id or target screen, action = drawEntry kind].
Layout (section 4): int row count (at most 4), byte flags (bit 0 no wrap of the selection, bit 1
  no highlight colour), byte scroll step, byte scrolling row (255 none), byte unused, then 18-byte
  rows: int background (-1 none), int text colour, int selected colour, anchor (17 centre,
  24 right, 20 left), font 0..7, clip x, y, w, h.
"""

import struct

FILE_SIZE = 0x4a38  # MenuScreen: loadResource("/menu.bin", 0x4a38) when gameEdition is 1

# Rows are placed for these line heights (MenuScreen.loadFonts: height of 'A' + font index + 2,
# with gen_resources.py's fonts): menu font (0, 5, 6, 7) 11 with 6-pixel glyphs, table font (1)
# 9 with 5-pixel glyphs, big font (2) 16 with 9-pixel glyphs.

# ---------------------------------------------------------------------------------------------
# Section 0: single texts, by id. Every id the code reads:
#   9   MenuScreen.loadStep: tallest big-font glyph of it = height of the soft-key squash
#   18  GameData.drawLoadingScreen: loading caption
#   76, 77, 78  pause box, quit page: "yes" (option 1), "no" (option 0), the question;
#       78 also drawEntry kind 13
#   82, 119  HUD overs line: label, separator between overs and balls
#   84, 85  toss won by the computer: it chose to bowl (84, you bat) / to bat (85)
#   88, 90, 91  pause box options: scorecard (2), resume (0), quit (1)
#   92  HUD digit-width reference, and the "versus" mark of the tournament draw (drawEntry 88)
#   93  score separator (HUD, scorecard kind 50); its width is read on every drawEntry call
#   98, 99  toss won by the player (drawEntry 67)
#   103, 116  challenge box: locked, completed (drawEntry 15)
#   106, 107  toss won by the computer: lines after its team name (drawEntry 67)
#   113, 114  result screen score: between runs and wickets, all out (drawTeamScore)
#   117  HUD marker of the striker
#   118, 120, 121  HUD speed line: label, speed in mph, in km/h (x 412 / 256)
#   123  hawk-eye replay footer
#   124  scorecard extras label (drawEntry 63)
TEXTS0 = {
    9: "A",
    18: "Loading...",
    76: "Yes, quit",
    77: "No",
    78: "Are you sure?",
    82: "Over",
    84: "bowl first.",
    85: "bat first.",
    88: "Scorecard",
    90: "Resume",
    91: "Quit",
    92: "v",
    93: "/",
    98: "You won the toss.",
    99: "You choose next.",
    103: "Locked",
    106: "won the toss",
    107: "and chose to",
    113: "for",
    114: "all out",
    116: "Completed",
    117: "*",
    118: "Speed",
    119: ".",
    120: "mph",
    121: "kph",
    123: "Fire: go on",
    124: "Extras",
}
SECTION0_COUNT = 125

# ---------------------------------------------------------------------------------------------
# Section 1: tables. Fixed ids the code reads (other ids are labels and value lists, given out
# by build() from the screens below):
#   2   challenge texts, 10 per challenge; drawEntry 15 draws the first 9 of challenge n
#   3   team names by team id (value lists of table 3 go through GameData.teamOrder)
#   4   short team names by team id (HUD strips, tournament draw)
#   5   player names, team * 14 + slot
#   7   squad table column heads (drawEntry 33)
#   8   bowler table heads: 0 name column (also drawEntry 33), 1-4 three stats and rating (71)
#   9   scorecard heads: 0 name column, 5 runs column (drawEntry 51)
#   11  match messages: 0 end of over, 1 after a team name: first innings over, 2 match over,
#       3 wicket panel heading, 4 wide, 10 appeal, 11 not out panel heading, 16 no ball
#   14  nets deliveries: 4 lines for each of the 8 deliveries (drawEntry 98)
#   18  result tie-breaks by MenuScreen.tieBreakText 0-3 (drawEntry 102)
#   19  how out: 0 bowled, 1 caught, 2 lbw, 3 run out (scorecard column); panel lines 0, 1, 4
#   21  hawk-eye legend, balls 1-6; row 1 sets the column
#   22  two lines before the last ball of an over
#   24  credits, 10 lines (drawEntry 117)

# Teams by id. Teams that share a home venue (MenuScreen action 97) are neighbours here.
TEAMS = ["Norway", "Canada", "Brazil", "France", "Spain", "Mexico", "Japan", "Italy",
         "Kenya", "Ghana", "Egypt", "Fiji", "Chile", "Samoa", "Tonga", "Peru"]
SHORT_TEAMS = ["NOR", "CAN", "BRA", "FRA", "ESP", "MEX", "JPN", "ITA",
               "KEN", "GHA", "EGY", "FIJ", "CHI", "SAM", "TON", "PER"]

# Invented player names: 16 teams x 14 players. Syllable pairs n = p * 11 mod 676 are all
# different, so no two players share a name.
NAME_STARTS = ["Ab", "Bel", "Cav", "Dov", "Eld", "Fal", "Gim", "Hov", "Ind", "Jas", "Kor", "Lum",
               "Mav", "Nob", "Ost", "Pim", "Quil", "Ruv", "Sel", "Tam", "Ulv", "Vex", "Wim",
               "Yor", "Zan", "Brad"]
NAME_ENDS = ["anth", "bery", "cott", "drin", "ello", "fitt", "gand", "hurst", "iver", "jent",
             "kins", "lop", "mire", "nock", "ovar", "pike", "quay", "rell", "sby", "tine", "ulo",
             "vane", "wick", "xen", "yard", "zell"]


def player_name(p):
    n = p * 11 % 676
    return NAME_STARTS[n // 26] + NAME_ENDS[n % 26]


PLAYERS = [player_name(p) for p in range(16 * 14)]

# Challenges: name (value list of screen 35) and 6 lines of description. Of the 9 lines drawn,
# the first is left blank (the name is drawn over it) and the last two too (the locked or
# completed box covers them). The 10th text of each challenge is not drawn.
CHALLENGES = [
    ("The hundred", ["Your batsman is on 90.", "Get him to a hundred", "before he is out or",
                     "the overs run out.", "245 for 7,", "5 overs left."]),
    ("Last two", ["You made 270. They", "are 245 for 8. Take", "the last two wickets",
                  "before they pass", "your total.", "8 overs left."]),
    ("The chase", ["They made 115. You", "are 80 for 4 with", "6 overs left.",
                   "Pass their total", "to win.", ""]),
    ("Hold on", ["You made 240. They", "are 220 for 7.", "Do not let them pass",
                 "your total in the", "last 5 overs.", ""]),
    ("Double ton", ["Your batsman is on 174.", "Get him to 200", "before he is out or",
                    "the overs run out.", "260 for 4,", "10 overs left."]),
    ("Tail end", ["They made 220. You", "are 203 for 8 with", "3 overs left.",
                  "Pass their total", "with two wickets", "in hand."]),
    ("Tight finish", ["You made 225. They", "are 220 for 8.", "Do not let them pass",
                      "your total in the", "last 5 overs.", ""]),
    ("Big finish", ["They made 227. You", "are 203 for 8 with", "2 overs left.",
                    "Pass their total:", "you need big hits.", ""]),
    ("Six sixes", ["One over to bat.", "Hit a six off every", "ball: six sixes,",
                   "36 runs.", "", ""]),
]

# Nets, batting: the 8 fixed deliveries (GameData picks aim points by this index).
NETS_BALLS = ["Full, angled", "Full, wide", "Full, straight", "Good length, wide",
              "Short, wide", "Short, straight", "Short, angled", "Good length"]
NETS_BALL_TEXTS = [  # 4 lines each, drawn under the choice
    ["A full ball that", "drifts in at you.", "Play it late and", "keep it down."],
    ["A full ball wide", "of the stumps.", "Reach for it and", "drive through the gap."],
    ["A full ball at", "the stumps.", "Play straight and", "do not miss it."],
    ["A good length ball", "outside the stumps.", "Leave it or cut", "it away square."],
    ["A short ball that", "sits up wide.", "Wait for it and", "pull or cut hard."],
    ["A short ball at", "your body.", "Get inside it and", "hook it away."],
    ["A short ball that", "angles into you.", "Ride the bounce", "and keep it low."],
    ["A good length ball", "on the stumps.", "Get forward and", "defend or push."],
]
# Nets, bowling: MenuScreen action 101 set-up 0, 1, 2 (your team v the batting team).
NETS_SETUPS = [TEAMS[2] + " v " + TEAMS[1], TEAMS[7] + " v " + TEAMS[2],
               TEAMS[1] + " v " + TEAMS[2]]

MESSAGES = {0: "End of over", 1: "to bat next", 2: "Match over", 3: "Out!", 4: "Wide",
            10: "Howzat!", 11: "Not out", 16: "No ball"}

CREDITS = ["CRICKET", "", "A game for phones", "", "Made by the", "project team", "",
           "Art: placeholders", "", "Thanks for playing!"]

FIXED_TABLES = {
    2: sum([[""] + lines + ["", "", ""] for name, lines in CHALLENGES], []),
    3: TEAMS,
    4: SHORT_TEAMS,
    5: PLAYERS,
    7: ["Bat", "Bowl"],
    8: ["Player", "Spd", "Acc", "Mov", "Rtg"],
    9: ["Batsman", "Out", "Balls", "4s", "6s", "Runs"],
    11: [MESSAGES.get(i, "") for i in range(17)],
    14: sum(NETS_BALL_TEXTS, []),
    18: ["1st team wins on wickets", "2nd team wins on wickets",
         "1st team wins tie-break", "2nd team wins tie-break"],
    19: ["b", "c", "lbw", "ro", "run out"],
    21: ["Ball 1", "Ball 2", "Ball 3", "Ball 4", "Ball 5", "Ball 6"],
    22: ["Last ball", "of the over"],
    24: CREDITS,
}

# Value lists (section-1 tables; a value item cycles over the whole table). Names used below.
VALUES = {
    "onoff": ["On", "Off"],                         # screens 0, 4: value 1 = off
    "overs": ["5 overs", "10 overs", "20 overs", "50 overs",
              "Last 5 of 50", "Last 10 of 50"],     # MenuScreen oversTable / startOvers
    "venues": ["Home ground", "Fjord Park", "Andes Oval", "Maple Field", "Savanna Park",
               "Riviera Oval", "Harbour Ground", "Coral Bay"],   # value - 1 = venue, -1 = home
    "fields": ["Attacking", "Standard", "Off side", "Leg side", "Spin", "Saving runs",
               "Defensive"],                        # the 7 rows of fielderpos.bin
    "challenges": [name for name, lines in CHALLENGES],           # 9
    "nets_balls": NETS_BALLS,                       # 8
    "nets_setups": NETS_SETUPS,                     # 3
    "teams": 3,                                     # the fixed team table
}

# ---------------------------------------------------------------------------------------------
# Section 4: layouts. Rows: (background, text colour, selected colour, anchor, font, x, y, w, h).
NONE = -1
WHITE, YELLOW = 0xFFFFFF, 0xFFFF00
CENTRE, LEFT = 17, 20
TITLE = (NONE, WHITE, WHITE, CENTRE, 2, 0, 2, 176, 24)
# Menu rows use font 7 (menu font, light palette). Font 0 is the same font in the dark palette
# that the code itself draws on light boxes (locked/completed label, loading caption).
MENU = 7


def row(font, x, y, w, h, anchor=CENTRE, background=NONE):
    return (background, WHITE, YELLOW, anchor, font, x, y, w, h)


LAYOUTS = [  # (name, flags, scroll step, scrolling row, rows)
    ("menu", 0, 0, 255, [TITLE, row(MENU, 0, 32, 176, 174)]),
    ("text", 0, 0, 255, [TITLE, row(MENU, 6, 28, 164, 176, LEFT)]),
    ("text_items", 0, 0, 255, [TITLE, row(MENU, 6, 28, 164, 116, LEFT),
                               row(MENU, 0, 148, 176, 58)]),
    ("setup", 1, 0, 255, [TITLE, row(MENU, 0, 28, 176, 178)]),
    ("table", 2, 0, 255, [TITLE, row(1, 0, 26, 176, 182, LEFT)]),
    ("result", 0, 0, 255, [TITLE, row(MENU, 0, 28, 176, 178)]),
    # challenge: the item's description box spans 3 lines above it to 12 below; the hint row
    # is drawn inside its top.
    ("challenge", 1, 0, 255, [TITLE, row(MENU, 0, 60, 176, 13), row(MENU, 0, 31, 176, 13)]),
    ("full", 0, 0, 255, [TITLE, row(MENU, 0, 24, 176, 184)]),
]
LAYOUT_IDS = dict((l[0], i) for i, l in enumerate(LAYOUTS))

# ---------------------------------------------------------------------------------------------
# Section 2: screens. Entries: (text, kind, drawEntry kind); items: (label, kind, table or
# target, action); soft keys: (label, kind, target, action) or None.


def text(s, draw=0):
    return (s, 0, draw)


def block(s):
    return (s, 1, 0)


def custom(draw, s=""):
    return (s, 0, draw)


def go(label, target, action=0):
    return (label, 3, target, action)


def value(label, table, action=0, inline=False):
    return (label, 9 if inline else 4, table, action)


def cell(action):
    return ("", 10, 0, action)


def soft(label, target, action=0):
    return (label, 3, target, action)


def pick(label="Select"):
    return (label, 8, 0, 0)


def screen(layout, rows, items=(), item_row=1, left=None, right=None):
    return dict(layout=layout, rows=rows, items=list(items), item_row=item_row, left=left,
                right=right)


BACK = soft("Back", 1)
SOUND_ITEMS = [value("Effects", "onoff"), value("Music", "onoff")]

# Screens the code opens: MenuScreen.openFirstScreen after loading (0 at start-up, 1 menu, 19/26/31
# after practice, 41 scorecard, 45 bowler choice, 50 after nets, 53/54 challenge won/lost);
# openScreen in demo mode (1 -> 59, 60 -> 61 with a link, 62 requests the link and exits);
# handleEvent's nextScreen (3 saved match, 12-31 coaching pages, 35/36/47 after action 5, 35 for
# a locked challenge, 41/45 after the toss or a field, 49 next round, 55/56 result, 58 final).
# The rest follow the soft keys and items below. Screens that hold no selectable items keep
# their actions on the soft keys; an action on a key of kind other than 3 would run on every
# tick of the squash animation, so every key here is of kind 3 (or 8 onto items of kind 3).
SCREENS = {
    # 0: sound prompt at start-up; leaving through a soft key saves the options
    0: screen("menu", [[text("Sound")], [text("Play with sound?")]], SOUND_ITEMS,
              left=soft("OK", 1)),
    1: screen("menu", [[text("Main menu")], []],
              [go("Challenges", 35, 1), go("Limited overs", 36, 2), go("Tournament", 47, 3),
               go("Coaching", 12, 6), go("Options", 4), go("Exit", 1, 14)], left=pick()),
    # 3: a saved match exists (actions 1-3 send here); 4 goes on, 34 asks before starting anew
    3: screen("menu", [[text("Saved match")], [text("A match is in progress.")]],
              [go("Continue", 1, 4), go("New game", 34)], left=pick(), right=BACK),
    4: screen("menu", [[text("Options")], []], SOUND_ITEMS, left=soft("Back", 1)),
    # 12-31 coaching pages, walked by action 6 (next) and 10 (back); 18/25/30 start practice
    # (actions 7/8/9), which returns to 19/26/31
    # 34: fire is swallowed here (MenuScreen.handleNavigation), so only the soft key confirms
    34: screen("menu", [[text("New game")], [text("This clears the saved"), text("match. Go on?")]],
               left=soft("Yes", 1, 5), right=soft("No", 3)),
    35: screen("challenge", [[text("Challenges")], [], [text("Left/Right: choose")]],
               [value("", "challenges", 15, inline=True)],
               left=soft("Play", 45, 16), right=BACK),
    # 36-39 limited-overs set-up, each adds one choice; Up/Down also act as Back/Next
    # (MenuScreen.handleNavigation)
    36: screen("setup", [[text("Your team")], []], [value("Your team", "teams", 17)],
               left=soft("Next", 37, 18), right=BACK),
    37: screen("setup", [[text("Opponent")], []],
               [value("Your team", "teams", 19), value("Opponent", "teams", 20)],
               left=soft("Next", 38, 21), right=soft("Back", 36, 21)),
    38: screen("setup", [[text("Overs")], []],
               [value("Your team", "teams", 23), value("Opponent", "teams", 24),
                value("Overs", "overs", 27)],
               left=soft("Next", 39, 26), right=soft("Back", 37, 26)),
    39: screen("setup", [[text("Venue")], []],
               [value("Your team", "teams", 28), value("Opponent", "teams", 29),
                value("Overs", "overs", 30), value("Venue", "venues", 31)],
               left=soft("Next", 40, 31), right=soft("Back", 38, 31)),
    # 40 squad: fire marks a row, fire on another swaps them (items reopen 40 with actions 34-47)
    40: screen("table", [[text("Squad")], [custom(33)]],
               [go("", 40, 34 + i) for i in range(14)],
               left=pick("Swap"), right=soft("Done", 42, 48)),
    41: screen("table", [[text("Scorecard")],
                         [custom(50), custom(51)] + [custom(52 + i) for i in range(11)]
                         + [custom(63)]],
               left=soft("Continue", 1, 64)),
    # 42 toss call; 42 also restores the squash animation that screen 40 skips
    42: screen("menu", [[text("Toss")], [text("Call the coin:")]],
               [go("Heads", 43, 65), go("Tails", 43, 66)], left=pick()),
    43: screen("result", [[text("Toss")], [custom(67)]], left=soft("Next", 44, 68)),
    44: screen("menu", [[text("Toss")], [text("Will you bat or bowl?")]],
               [go("Bat", 41, 70), go("Bowl", 45, 69)], left=pick()),
    45: screen("table", [[text("Bowler")], [custom(71)]], [cell(72 + i) for i in range(8)],
               left=soft("Select", 46, 80)),
    46: screen("full", [[text("Field")], []], [value("", "fields", 81, inline=True)],
               left=soft("OK", 41, 82)),
    # 47-49 tournament: team, overs, the draw of 16 teams
    47: screen("setup", [[text("Tournament")], []], [value("Your team", "teams", 83)],
               left=soft("Next", 48, 84), right=BACK),
    48: screen("setup", [[text("Tournament")], []],
               [value("Your team", "teams", 85), value("Overs", "overs", 87)],
               left=soft("Next", 49, 86), right=soft("Back", 47, 87)),
    49: screen("full", [[text("The draw")], [custom(88)]], left=soft("Play", 40, 97)),
    # 50-52 nets (gameMode 4); a nets match returns to 50
    50: screen("menu", [[text("Nets")], [text("Practise one skill.")]],
               [go("Batting", 51), go("Bowling", 52)], left=pick(), right=soft("Back", 12)),
    51: screen("result", [[text("Batting nets")], [custom(98, "Choose a ball:")]],
               [value("", "nets_balls", 0, inline=True)],
               left=soft("Play", 50, 99), right=soft("Back", 50)),
    52: screen("text_items", [[text("Bowling nets")],
                              [block("Bowl one over at the batsmen. Choose your team and the "
                                     "batting team:")], []],
               [value("Set-up", "nets_setups")], item_row=2,
               left=soft("Play", 50, 101), right=soft("Back", 50)),
    53: screen("text", [[text("Well done")],
                        [block("Challenge complete! The next challenge is now open.")]],
               left=soft("Next", 35)),
    54: screen("text", [[text("Not this time")],
                        [block("The challenge was not met. Press Retry to play it again.")]],
               left=soft("Next", 35), right=soft("Retry", 45, 16)),
    # 55 match won, 56 match lost (also knocked out of the tournament), 57 both scorecards
    55: screen("result", [[text("Result")], [text("You won!"), custom(102)]],
               left=soft("Next", 1, 103), right=soft("Scores", 57)),
    56: screen("result", [[text("Result")], [text("You lost."), custom(102)]],
               left=soft("Menu", 1, 104), right=soft("Scores", 57)),
    57: screen("table", [[text("Scorecard")],
                         [custom(50), custom(51)] + [custom(105 + i) for i in range(11)]
                         + [custom(63)]],
               left=soft("Next", 1, 103), right=soft("Back", 55, 116)),
    58: screen("full", [[text("Champions!")], [custom(117)]], left=soft("Menu", 1)),
    # 59-62 demo mode (ms-upSell): menu, about the full game (61 with a link), link and exit
    59: screen("menu", [[text("Main menu")], []],
               [go("Challenges", 35, 1), go("Coaching", 12, 6), go("Options", 4),
                go("Full game", 60), go("Exit", 1, 14)], left=pick()),
    60: screen("text", [[text("Full game")],
                        [block("The full game adds limited-overs matches and the tournament.")]],
               left=soft("Back", 1)),
    61: screen("text", [[text("Full game")],
                        [block("The full game adds limited-overs matches and the tournament. "
                               "Press Get to open its page.")]],
               left=soft("Get", 62), right=soft("Back", 1)),
    62: screen("menu", [[text("Goodbye")], [text("Opening the page...")]]),
}

# Coaching: (title, text, extra items). Items pages offer practice (actions 7, 8, 9).
COACHING = [
    ("Coaching", "Read the lessons to learn to bat, bowl and field, or go to the nets to "
                 "practise one skill.", "index"),
    ("Batting 1", "As the bowler runs in, press Left or Right to move across the crease and "
                  "get in line with the ball.", None),
    ("Batting 2", "As the ball reaches you, press a direction key or Fire to play a shot. "
                  "Each key plays a different stroke.", None),
    ("Batting 3", "Changed your mind? Press the same key again at once to change the shot.",
     None),
    ("Batting 4", "Some strokes keep the ball on the ground, others hit it in the air and "
                  "risk a catch. Try them all.", None),
    ("Batting 5", "After a shot, press Up to run and Down to send your partner back. Each "
                  "time you cross you score a run.", None),
    ("Batting 6", "Now try it: one over of batting practice.", 7),
    ("Bowling 1", "Before each ball, press Left or Right to choose where the bowler runs in "
                  "from, then press Fire.", None),
    ("Bowling 2", "During the run-up, move the marker with the arrow keys to where the ball "
                  "should pitch.", None),
    ("Bowling 3", "As the bowler lets go, press a direction key to choose the ball. Watch the "
                  "meter: good timing gives a better ball.", None),
    ("Bowling 4", "Before each over you pick a bowler and a field. Pace bowlers hit the pitch "
                  "hard; spin bowlers turn the ball.", None),
    ("Fielding", "Fielders chase and throw on their own. When a catch comes, press Fire at the "
                 "right moment to hold it.", None),
    ("Extras", "A wide or a no ball gives away a run. Hit the stumps or find a catch to take "
               "a wicket.", None),
    ("Pace", "Now try it: bowl one over with a pace bowler.", 8),
    ("Spin 1", "Spin bowlers are slower, but the ball turns off the pitch. Pitch it up and "
               "let the turn beat the bat.", None),
    ("Spin 2", "Mix your deliveries: a batsman who knows what is coming will hit it.", None),
    ("Hawk-eye", "After each over a 3D replay traces every ball. The arrows turn the view; "
                 "Fire goes on.", None),
    ("Pause", "Press the right soft key during play to pause. Then resume, quit, or look at "
              "the scorecard.", None),
    ("Spin", "Now try it: bowl one over of spin.", 9),
    ("Well done", "You have read all the lessons. Try a challenge or play a match!", "last"),
]
for n, (title, body, extra) in enumerate(COACHING):
    page = 12 + n
    back = soft("Back", 1, 10)  # action 10 steps back a page; from the first page: target 1
    if extra is None:
        SCREENS[page] = screen("text", [[text(title)], [block(body)]],
                               left=soft("Next", page + 1, 6), right=back)
    elif extra == "last":
        SCREENS[page] = screen("text", [[text(title)], [block(body)]],
                               left=soft("Done", 1), right=back)
    else:
        if extra == "index":
            items = [go("Lessons", page + 1, 6), go("Nets", 50)]
        else:
            # batting practice (7) starts at once; pace/spin (8, 9) pick a bowler first
            items = [go("Play", 1 if extra == 7 else 45, extra), go("Next page", page + 1, 6)]
        SCREENS[page] = screen("text_items", [[text(title)], [block(body)], []], items,
                               item_row=2, left=pick(), right=back)

# Screen ids the code never opens still need a record in the id-indexed table.
UNUSED_SCREEN = screen("text", [[text("Cricket")], [block("Press Back.")]], left=BACK)
SCREEN_COUNT = 63


# ---------------------------------------------------------------------------------------------
# Building the file


def build():
    """Returns (file bytes without padding, section-1 ids of the labels and value lists)."""
    # Give out section-1 ids: soft-key labels first (they are signed bytes, so below 128).
    labels = {}
    free = (i for i in range(256) if i not in FIXED_TABLES)
    screens = [SCREENS.get(i, UNUSED_SCREEN) for i in range(SCREEN_COUNT)]
    for s in screens:
        for key in (s["left"], s["right"]):
            if key and key[0] not in labels:
                labels[key[0]] = next(free)
    for s in screens:
        names = [e[0] for r in s["rows"] for e in r] + [it[0] for it in s["items"]]
        for name in names:
            if name not in labels:
                labels[name] = next(free)
    assert max(labels[k[0]] for s in screens for k in (s["left"], s["right"]) if k) < 128
    tables = dict(FIXED_TABLES)
    for name, tid in labels.items():
        tables[tid] = [name]
    value_ids = {"teams": 3}
    for name, values in VALUES.items():
        if name != "teams":
            value_ids[name] = next(free)
            tables[value_ids[name]] = values

    out = bytearray()
    text_at = {}

    def put_text(s):
        if s not in text_at:
            data = s.encode("ascii")
            text_at[s] = len(out)
            out.extend(struct.pack("<H", len(data)) + data)
        return text_at[s]

    # Header and the four section tables come first; their offsets are filled in at the end.
    sections = [0, 1, 2, 4]
    counts = {0: SECTION0_COUNT, 1: max(tables) + 1, 2: SCREEN_COUNT, 4: len(LAYOUTS)}
    out.extend(struct.pack("<i", len(sections)) + bytes(8 * len(sections)))
    section_at = {}
    for n, sec in enumerate(sections):
        section_at[sec] = len(out)
        struct.pack_into("<ii", out, 4 + 8 * n, sec, len(out))
        out.extend(struct.pack("<i", counts[sec]) + bytes(4 * counts[sec]))

    def set_entry(sec, i, offset):
        struct.pack_into("<i", out, section_at[sec] + 4 + 4 * i, offset)

    for i in range(SECTION0_COUNT):
        set_entry(0, i, put_text(TEXTS0.get(i, "")))

    table_at = {}
    for i in range(counts[1]):
        values = tuple(tables.get(i, []))
        if values not in table_at:
            offsets = [put_text(v) for v in values]
            table_at[values] = len(out)
            out.extend(struct.pack("<i", len(offsets)))
            for o in offsets:
                out.extend(struct.pack("<i", o))
        set_entry(1, i, table_at[values])

    for i, (name, flags, step, scroll_row, rows) in enumerate(LAYOUTS):
        set_entry(4, i, len(out))
        out.extend(struct.pack("<iBBBB", len(rows), flags, step, scroll_row, 0))
        for (background, colour, selected, anchor, font, x, y, w, h) in rows:
            out.extend(struct.pack("<iiiBBBBBB", background, colour, selected, anchor, font,
                                   x, y, w, h))

    def soft_key(key):
        if key is None:
            return struct.pack("<bbBB", -1, -1, 0, 0)
        label, kind, target, action = key
        return struct.pack("<bbBB", labels[label], kind, target, action)

    unused_at = None
    for i, s in enumerate(screens):
        if s is UNUSED_SCREEN and unused_at is not None:
            set_entry(2, i, unused_at)
            continue
        set_entry(2, i, len(out))
        if s is UNUSED_SCREEN:
            unused_at = len(out)
        entries = [e for r in s["rows"] for e in r]
        per_row = [len(r) for r in s["rows"]] + [0] * (4 - len(s["rows"]))
        out.extend(struct.pack("<BBBBBB", len(entries), len(s["items"]),
                               LAYOUT_IDS[s["layout"]], s["item_row"], 0, 0))
        out.extend(bytes(per_row) + soft_key(s["left"]) + soft_key(s["right"]))
        for (name, kind, draw) in entries:
            out.extend(struct.pack("<BBBB", labels[name], kind, 0, draw))
        for (label, kind, arg, action) in s["items"]:
            if kind in (4, 9):
                arg = value_ids[arg]
            out.extend(struct.pack("<BBBB", labels[label], kind, arg, action))
    return bytes(out), labels, value_ids


def menu_bytes():
    """The whole menu.bin: built data, zero-padded to the size the loader reads."""
    data = build()[0]
    assert len(data) <= FILE_SIZE, "menu.bin is %d bytes, over %d" % (len(data), FILE_SIZE)
    return data + bytes(FILE_SIZE - len(data))


# ---------------------------------------------------------------------------------------------
# Check: read the file back the way MenuScreen does and test what the code relies on.

# Every drawEntry kind and handleEvent action the code acts on must be wired to some screen.
CODE_DRAW_KINDS = ([15, 17, 19, 20, 23, 24, 28, 29, 33, 50, 51, 63, 67, 71, 81, 83, 85, 88, 98,
                    102, 117] + list(range(34, 48)) + list(range(52, 63))
                   + list(range(72, 80)) + list(range(105, 116)))
CODE_ACTIONS = ([1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 14, 16, 18, 21, 26, 27, 31, 48, 64, 65, 66, 68,
                 69, 70, 80, 82, 84, 86, 87, 97, 99, 101, 103, 104, 116]
                + list(range(34, 48)))
# Value lists the code indexes, by screen: (item, entries in the list).
CODE_VALUE_COUNTS = {0: [(0, 2), (1, 2)], 4: [(0, 2), (1, 2)], 35: [(0, 9)], 36: [(0, 16)],
                     37: [(0, 16), (1, 16)], 38: [(2, 6)], 39: [(3, 8)], 46: [(0, 7)],
                     47: [(0, 16)], 48: [(0, 16), (1, 6)], 51: [(0, 8)], 52: [(0, 3)]}
FIXED_COUNTS = {2: 90, 3: 16, 4: 16, 5: 224, 7: 2, 8: 5, 9: 6, 11: 17, 14: 32, 18: 4, 19: 5,
                21: 6, 22: 2, 24: 10}


def check(data):
    problems = []

    def fail(msg):
        problems.append(msg)

    def read_int(i):
        return struct.unpack_from("<i", data, i)[0]

    def find_record_offset(section):
        for j in range(read_int(0)):
            if read_int(4 + 8 * j) == section:
                return read_int(8 + 8 * j)
        return -1

    def get_record_offset(i, section):
        k = find_record_offset(section)
        return read_int(k + 4 + 4 * i) if i < read_int(k) else -1

    def get_record_field(i, j):
        k = get_record_offset(i, 1)
        return read_int(k + 4 + 4 * j) if j < read_int(k) else -1

    def get_record_count(i):
        return read_int(get_record_offset(i, 1))

    def text_at(offset, where):
        if offset < 0 or offset + 2 > len(data):
            fail("%s: no text (offset %d)" % (where, offset))
            return ""
        n = data[offset] | data[offset + 1] << 8
        s = data[offset + 2:offset + 2 + n]
        if len(s) != n or any(not (32 <= c <= 126 or c == 10) for c in s):
            fail("%s: bad text at %d" % (where, offset))
        return s.decode("ascii", "replace")

    if len(data) != FILE_SIZE:
        fail("size %d, not %d" % (len(data), FILE_SIZE))
    for section in (0, 1, 2, 4):
        if find_record_offset(section) < 0:
            fail("section %d missing" % section)
    for i in list(TEXTS0) + [SECTION0_COUNT - 1]:
        text_at(get_record_offset(i, 0), "section 0 id %d" % i)
    for i, n in FIXED_COUNTS.items():
        if get_record_count(i) < n:
            fail("section 1 table %d has %d texts, needs %d" % (i, get_record_count(i), n))
        for j in range(get_record_count(i)):
            text_at(get_record_field(i, j), "table %d/%d" % (i, j))
    draw_kinds, actions = set(), set()
    for sid in range(SCREEN_COUNT):
        r = get_record_offset(sid, 2)
        where = "screen %d" % sid
        if r < 0:
            fail(where + ": missing")
            continue
        n_entries, n_items, layout, item_row = data[r], data[r + 1], data[r + 2], data[r + 3]
        lay = get_record_offset(layout, 4)
        if lay < 0:
            fail(where + ": no layout %d" % layout)
            continue
        n_rows = read_int(lay)
        per_row = list(data[r + 6:r + 10])
        if not 1 <= n_rows <= 4 or item_row >= n_rows:
            fail(where + ": %d layout rows, item row %d" % (n_rows, item_row))
        if sum(per_row[:n_rows]) != n_entries or any(per_row[n_rows:]):
            fail(where + ": entries per row %s do not add up to %d" % (per_row, n_entries))
        for k in range(n_rows):
            x, y, w, h = data[lay + 8 + 18 * k + 14:lay + 8 + 18 * k + 18]
            font = data[lay + 8 + 18 * k + 13]
            if font > 7 or x + w > 176 or y + h > 220:
                fail(where + ": layout %d row %d out of range" % (layout, k))
        for side, at in (("left", r + 10), ("right", r + 14)):
            label, kind = struct.unpack_from("<bb", data, at)
            target, action = data[at + 2], data[at + 3]
            if label >= 0:
                text_at(get_record_field(label, 0), where + " " + side + " label")
            if kind == 3 and target >= SCREEN_COUNT:
                fail(where + ": %s key opens screen %d" % (side, target))
            if kind not in (-1, 3, 8):
                fail(where + ": %s key of kind %d repeats its action" % (side, kind))
            item_kinds = [data[r + 19 + 4 * n_entries + 4 * t] for t in range(n_items)]
            if kind == 8 and any(k != 3 for k in item_kinds):
                fail(where + ": %s key acts as the item, so every item must be of kind 3" % side)
            if kind == 8 and n_items == 0:
                fail(where + ": %s key uses an item but there is none" % side)
            if kind >= 0:
                actions.add(action)
        blocks = 0
        for e in range(n_entries):
            tid, kind, icon, draw = data[r + 18 + 4 * e:r + 22 + 4 * e]
            s = text_at(get_record_field(tid, 0), where + " entry %d" % e)
            draw_kinds.add(draw)
            if kind == 2:
                fail(where + ": icon entry (icons are never loaded)")
            if kind == 1:
                blocks += 1
                if not s.strip():
                    fail(where + ": blank text block")
        if blocks > 1:
            fail(where + ": more than one text block")
        values = dict(CODE_VALUE_COUNTS.get(sid, []))
        for t in range(n_items):
            label, kind, arg, action = data[r + 18 + 4 * n_entries + 4 * t:
                                           r + 22 + 4 * n_entries + 4 * t]
            text_at(get_record_field(label, 0), where + " item %d" % t)
            draw_kinds.add(action)
            actions.add(action)
            if kind == 3 and arg >= SCREEN_COUNT:
                fail(where + ": item %d opens screen %d" % (t, arg))
            if kind in (4, 9):
                count = get_record_count(arg)
                for j in range(count):
                    text_at(get_record_field(arg, j), where + " item %d value %d" % (t, j))
                if count == 0 or values.get(t, count) != count:
                    fail(where + ": item %d lists %d values" % (t, count))
                values.pop(t, None)
        if values:
            fail(where + ": value items missing: %s" % values)
    for kind in CODE_DRAW_KINDS:
        if kind not in draw_kinds:
            fail("drawEntry kind %d is on no screen" % kind)
    for action in CODE_ACTIONS:
        if action not in actions:
            fail("action %d is on no screen" % action)
    return problems


if __name__ == "__main__":
    built = menu_bytes()
    print("menu.bin: %d bytes of data, padded to %d" % (len(build()[0]), len(built)))
    found = check(built)
    print("\n".join(found) if found else "check: all ids resolve and every screen is well formed")
