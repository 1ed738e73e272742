/*
 * Holds the match state and per-delivery rules of a cricket game on a full-screen canvas, plus the
 * fixed-point trig tables and mirrored sprites it uses. updateBallState closes each delivery: it
 * counts legal balls, replaces dismissed batsmen, ends overs, picks the next bowler through
 * moveFielder and chooseBallType, and then sets up the second innings, calls advance, or returns
 * to state 2 through setState. All progress lives in static fields shared with Board. Board's
 * slotPermutation gives the batting order, and its menuMode and the phaseTimer field select rule
 * variants. loadSinTable, decodeTable and lookupAngle build and query the angle tables, while
 * loadSprite and decodeSpriteOffsets produce left-right mirrored images and frame data.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Tracker extends FullCanvas implements Runnable {
    public static MIDlet midlet;
    public static byte[] keyCodes;
    public static int ballsBowled;
    private static byte[] fileBuffer;
    public static Board board;
    public static int gameState2;
    public static int bestScore = 0;
    private static String[] commentaryWords = { "swing", "wickets", "six", 
        "duck", "howzat", "four", "bounce" };
    private static Image logoImage;
    public static boolean paused = false;
    private static Image[][] batsmanRunImages;
    private static byte[] batsmanData;
    private static Image backgroundImage;
    private static byte[] bodyFrames;
    private static byte[] bowlMeterData;
    private static byte[] bailData;
    private static short[] atanTable;
    public static int[] angleTable;
    public static int gameState3;
    private static int[] cameraPos = { 0, 0 };
    /**
     * Either 0 or 1, the striker's slot in sideOrder, ballCounts and batsmanFrame; it flips at
     * each over's end.
     */
    private static int activeIndex;
    /**
     * Player ids of the two batsmen at the crease, looked up in slotPermutation by findShotIndex.
     */
    public static int[] sideOrder = { 0, 1 };
    /**
     * Per side and batting position, 1 while that batsman is still in and 0 once out;
     * pickNewBatter only takes positions still at 1.
     */
    public static int ballsRemaining[][] = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    public static int[][] ballDirs =  {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static int[][] deltas = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static int batsmanVariant;
    private static int[] batsmanFrame = {0, 0};
    /**
     * Balls faced by each of the two current batsmen, cleared when a new one comes in.
     */
    private static int[] ballCounts = {0, 0};
    private static boolean ballInPlay;
    private static int[] angleOffsets = { -157, -78, 78, 157 };
    private static int difficulty;
    /**
     * Index of the current bowler into fieldTable and fieldPlayerIds, chosen by moveFielder.
     */
    public static int currentBall;
    /**
     * Bowlers of the last two overs, newest first; -1 means none yet.
     */
    private static int[] deltaMinus = { -1, -1 };
    private static int[] deltaPlus = { 1, 1 };
    /**
     * Overs bowled by each of the 14 fielders, raised for currentBall at each over's end;
     * isFielderAvailable caps it and moveFielder clears it when its preference row runs out.
     */
    public static int[] fieldPlayerIds = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static int ballType;
    private static boolean active2;
    public static int[][] playerStats;
    public static int[][] fieldTable;
    public static int aiLevel;
    public static int difficultyLevel;
    public static int[] teamIds = {0, 0};
    public static int byes;
    /**
     * Compared with ballsBowled2 as the innings over limit, and must be one of the lengths listed
     * in isFielderAvailable.
     */
    public static int legByes;
    public static int ballsBowled2;
    public static int ballCount2; //balls left in over
    public static int playerIndex; //batting side index, swapped each innings
    public static int ammo[] = { 0, 0 };
    public static int batterRuns[] = { 0, 0 };
    public static int[] batterBalls = { 0, 0 };
    private static boolean blocked;
    public static boolean ballResult;
    private static boolean flagR;
    public static boolean battingFirst;
    public static boolean bowling;
    private static boolean dirty;
    private static int bounceTime;
    public static int phaseTimer;
    public static int cardinal; // game outcome result indicator
    private static int ballCycle;
    public static int[] ballPosition = { 0, 0 };
    private static boolean introShown = false;
    private static int dismissalTimer;

	private static void updateBallState() {
		// A delivery flagged blocked or flagR is reported through ballResult and does not use up
		// one of the over's six balls; both flags are cleared below so they cover one delivery
		// only.
		ballResult = blocked || flagR;

        if (!blocked && !flagR) {
            --ballCount2;  // Count only valid deliveries
            if (ballCount2 == 1 && !introShown) {
                introShown = true;
                dismissalTimer = 0; // start the counter
            }
        }

        blocked = false;
        flagR = false;

		++ballCounts[activeIndex];
		// Outside menuMode 4 a dismissed batsman is replaced: the striker is checked first, and
		// the non-striker only if the striker is still in, so at most one replacement happens per
		// delivery.
		if (Board.menuMode != 4) {
			if (ballsRemaining[playerIndex][findShotIndex(sideOrder[activeIndex])] == 0) {
				pickNewBatter(activeIndex);
			} else if (ballsRemaining[playerIndex][findShotIndex(sideOrder[1 - activeIndex])] == 0) {
				pickNewBatter(1 - activeIndex);
			}
		}

		for (int idx = 0; idx < 2; ++idx)
			if (batsmanFrame[idx] > 0) {
				--batsmanFrame[idx];
			}

		// In menuMode 0 checkDecision may settle the match here, and then all over and innings
		// bookkeeping below is skipped.
		boolean decided = false;
		if (Board.menuMode == 0) {
			decided = checkDecision();
		}

		if (!(Board.menuMode == 0 && decided)) {
			// ballPosition keeps the deeper of the two batting positions in use, for example 4
			// when positions 2 and 4 are in.
			int scoreA = findShotIndex(sideOrder[0]);
			int scoreB = findShotIndex(sideOrder[1]);
			if (scoreA > scoreB) {
				ballPosition[playerIndex] = scoreA;
			} else {
				ballPosition[playerIndex] = scoreB;
			}

			// End of an over: ballCount2 refills to 6, the over number advances, strike swaps
			// through activeIndex and the finishing bowler's count grows.
			if (ballCount2 < 1) {
				ballCount2 = 6;
				++ballsBowled2;
				bounceTime = 1 - bounceTime;
				activeIndex = 1 - activeIndex;
				++fieldPlayerIds[currentBall];

				// Passing the limit in legByes ends the innings; difficultyLevel counts finished
				// innings, so at 1 the sides swap and a second innings is set up, and at 2 the
				// match advances.
				if (ballsBowled2 > legByes) {
					if (Board.menuMode == 4 || Board.menuMode == 5 || Board.menuMode == 6 || Board.menuMode == 7) {
						advance();
					} else {
						++difficultyLevel;
						if (difficultyLevel < 2) {
							aiLevel = 1 - aiLevel;
							playerIndex = 1 - playerIndex;
							ballsBowled2 = 1;
							activeIndex = 0;
							bounceTime = 0;
							batsmanFrame[0] = 0;
							batsmanFrame[1] = 0;
							dirty = false;
							currentBall = 0;

							Board.loadStats(teamIds[playerIndex], teamIds[1 - playerIndex]);

							for (int idx = 0; idx < 2; ++idx) {
								deltaMinus[idx] = -1;
								deltaPlus[idx] = 1;
							}

							// Only the new batting side's row is reset; the other side's results
							// stay, and ammo is later compared between sides.
							for (int idx = 0; idx < ballsRemaining[playerIndex].length; ++idx) {
								ballsRemaining[playerIndex][idx] = 1;
								ballDirs[playerIndex][idx] = -1;
								deltas[playerIndex][idx] = 0;
							}

							// With aiLevel 0 the second slotPermutation row is reset to the order
							// 0 to 13 before the openers are read from it.
							if (aiLevel == 0) {
								for (int idx = 0; idx < 14; ++idx) {
									Board.slotPermutation[1][idx] = idx;
								}
							}

							sideOrder[0] = Board.slotPermutation[playerIndex][0];
							sideOrder[1] = Board.slotPermutation[playerIndex][1];
							ballCounts[0] = 0;
							ballCounts[1] = 0;

							for (int idx = 0; idx < 14; ++idx)
								fieldPlayerIds[idx] = 0;
							// When byes equals either of these opponentCodes entries, the over
							// number jumps to byes and generateTargets runs before play restarts.
							if (byes == Board.opponentCodes[4] || byes == Board.opponentCodes[5]) {
								ballsBowled2 = byes;
								generateTargets();
							}

							Board.confirmMode = true;
							// aiLevel 0 returns straight to state 2; otherwise the computer side
							// first picks a bowler for a fresh six-ball over.
							if (aiLevel == 0) {
								battingFirst = true;
								bowling = false;
								gameState3 = 5;
								gameState2 = 4;
								setState(2);
							} else {
								battingFirst = false;
								bowling = true;
								ballCount2 = 6;
								moveFielder();
								gameState3 = 5;
								gameState2 = 4;
								setState(2);
							}

							loadBatsman();
							loadKeeper();
							loadBowler();
							loadBatsmanRun();
						} else {
							playerIndex = 1 - playerIndex;
							Board.confirmMode = true;
							advance();
						}
					}
				} else if ((Board.menuMode == 1 || Board.menuMode == 2) && difficultyLevel == 1 && ammo[playerIndex] > ammo[1 - playerIndex]) {
					playerIndex = 1 - playerIndex;
					Board.confirmMode = true;
					advance();
				} else {
					// Shifts the bowler history by one over. Example: deltaMinus {7, 5}, deltaPlus
					// {1, 2} and currentBall 5; deltaMinus[1] equals the bowler, so deltaPlus
					// becomes {3, 1} and deltaMinus {5, 7}.
					int prevDelta = deltaPlus[1];
					deltaPlus[1] = deltaPlus[0];
					if (currentBall != deltaMinus[1] && deltaMinus[1] != -1) {
						deltaPlus[0] = 1;
					} else {
						deltaPlus[0] = prevDelta + 1;
					}

					deltaMinus[1] = deltaMinus[0];
					deltaMinus[0] = currentBall;

					// Keeps the batting side's ammo as it stood when the fourth over begins, that
					// is after three complete overs.
					if (ballsBowled2 == 4) {
						batterBalls[playerIndex] = ammo[playerIndex];
					}

					if (aiLevel == 0) {
						gameState2 = 4;
						setState(2);
					} else {
						ballCount2 = 6;
						moveFielder();
						chooseBallType();
						gameState2 = 4;
						setState(2);
					}
				}

			} else if ((Board.menuMode == 1 || Board.menuMode == 2) && difficultyLevel == 1 && ammo[playerIndex] > ammo[1 - playerIndex]) {
				playerIndex = 1 - playerIndex;
				Board.confirmMode = true;
				advance();
			} else {
				// Mid-over, play returns to state 2 when dirty is set with aiLevel 1 outside mode
				// 4; otherwise the batsman sprite is reloaded only when the striker's playerStats
				// variant differs from the loaded one.
				if (Board.menuMode != 4 && dirty && aiLevel == 1) {
					gameState2 = 4;
					setState(2);
				} else if ((Board.menuMode != 4 || aiLevel != 1) && batsmanVariant != playerStats[sideOrder[activeIndex]][0]) {
					loadBatsman();
				}
			}

		}

		// The record is saved on every call, under menuMode + 1.
		Board.saveRecord(Board.menuMode + 1);
	}

    /**
     * Returns the trimmed MIDlet property, or null when it is absent or the lookup throws; the
     * exception is only printed.
     */
    private static String readAppProperty(String name) {
        String value=null;
        try{
          value = midlet.getAppProperty(name);
        } catch (Exception e){
          System.out.println("unable to getAppProperty: " + e);
        }
        if(value != null) {
          return(value.trim());
        } else return null;
    }
    
    /**
     * Linear search of the batting side's slotPermutation row for a player id, giving his batting
     * position; the id must be present, as the loop has no other stop.
     */
    public static int findShotIndex(final int shot) {
		int idx = 0;
		while (Board.slotPermutation[playerIndex][idx] != shot) {
			++idx;
		}
		return idx;
	}

    /**
     * Picks the next bowler. In menuMode 0 with the listed phaseTimer values it rotates 10, 9, 8
     * and back to 10. Otherwise it walks the preference row for teamIds[1] and takes the first
     * fielder with nonzero fieldTable column 3 who did not bowl the last over and is under his
     * cap; when the row runs out all over counts are cleared and the walk restarts, so it returns
     * only once someone qualifies.
     */
    private static void moveFielder() {
		final int[][] fielderOrder = {{13, 11, 7, 8, 5, 10, 9}, {10, 8, 7, 9, 5, 4, 12, 11}, {10, 8, 5, 7, 9, 3, 2, 4, 11, 13}, {13, 10, 8, 9, 7, 12, 11}, {7, 10, 6, 8, 9, 1, 11, 13}, {10, 7, 9, 3, 8, 13, 12}, {9, 10, 6, 5, 8, 11, 13, 12}, {8, 9, 7, 10, 1, 5, 6, 13}, {10, 8, 9, 7, 0, 3, 2, 5, 6, 11, 12, 13}, {9, 6, 4, 2, 8, 7, 5, 3, 1, 12, 11, 13}, {9, 8, 5, 6, 2, 3, 0, 1, 12, 13, 11}, {10, 8, 7, 9, 3, 4, 2, 0, 11, 12}, {10, 7, 6, 9, 8, 2, 3, 1, 4, 13, 11, 12}, {10, 7, 5, 6, 0, 1, 3, 12, 11, 13}, {10, 7, 6, 5, 4, 3, 2, 1, 0, 8, 13, 12, 11}, {9, 10, 8, 7, 6, 4, 2, 3, 0, 12, 11, 13}};
		if ((Board.menuMode == 0) && (phaseTimer == 0 || phaseTimer == 2 || phaseTimer == 4 || phaseTimer == 5 || phaseTimer == 7 || phaseTimer == 8)) {
			if (currentBall == 10) {
				currentBall = 9;
				return;
			}
			if (currentBall == 9) {
				currentBall = 8;
				return;
			}
			currentBall = 10;
			return;
		}

		int pos = 0;
		while (true) {
			final int fielder = fielderOrder[teamIds[1]][pos];
			if (fieldTable[fielder][3] != 0 && fielder != currentBall && isFielderAvailable(fielder)) {
				currentBall = fielder;
				return;
			}
			++pos;
			if (pos > fielderOrder[teamIds[1]].length - 1 || fielderOrder[teamIds[1]][pos] == -1) {
				for (int k = 0; k < 14; ++k) {
					fieldPlayerIds[k] = 0;
				}
				pos = 0;
			}
		}
	}

    /**
     * Maps the innings length in legByes to the most overs one bowler may send down: legByes 20
     * sits at index 6 of overs, so maxByBatter allows 4. legByes must be one of the listed
     * lengths.
     */
    public static boolean isFielderAvailable(final int fielder) {
		final byte[] maxByBatter = {1, 1, 1, 1, 1, 2, 4, 4, 4};
		final byte[] overs = {1, 3, 4, 5, 6, 10, 20, 25, 50};

		int idx = 0;
		while (overs[idx] != (byte) legByes) {
			++idx;
		}
		if (fieldPlayerIds[fielder] >= maxByBatter[idx]) {
			return false;
		}
		return true;
	}

    /**
     * Puts the first batsman in order who is still in and not already at the crease into the slot,
     * clearing his frame and ball count; after 11 positions with no match the slot keeps its old
     * player.
     */
    private static void pickNewBatter(final int slot) {
		boolean found = false;
		boolean done = false;
		int pos = 0;
		while (!found && !done) {
			if (ballsRemaining[playerIndex][pos] == 1 && Board.slotPermutation[playerIndex][pos] != sideOrder[0] && Board.slotPermutation[playerIndex][pos] != sideOrder[1]) {
				sideOrder[slot] = Board.slotPermutation[playerIndex][pos];
				batsmanFrame[slot] = 0;
				ballCounts[slot] = 0;
				found = true;
			} else if (++pos > 10) {
				done = true;
			}
		}
	}

    /**
     * Applies the outcome tests of the scenario chosen by phaseTimer, setting cardinal to 1 or 2
     * and calling advance at once; most cases also end on batterRuns above 9 or the last ball of
     * the final over. The result reports any nonzero cardinal, including one set earlier.
     */
    private static boolean checkDecision() {
		switch (phaseTimer) {
		case 0:
			if (deltas[0][2] >= 100) {
				cardinal = 1;
				advance();
			} else if (ballsRemaining[0][2] == 0 || batterRuns[0] > 9 || ballCount2 < 1 && ballsBowled2 == legByes) {
				cardinal = 2;
				advance();
			}
			break;
		case 1:
			if (batterRuns[1] > 9) {
				cardinal = 1;
				advance();
			} else if (ammo[1] > ammo[0] || ballCount2 < 1 && ballsBowled2 == legByes) {
				cardinal = 2;
				advance();
			}
			break;
		case 2:
		case 5:
		case 7:
			if (ammo[0] > ammo[1]) {
				cardinal = 1;
				advance();
			} else if (batterRuns[0] > 9 || ballCount2 < 1 && ballsBowled2 == legByes) {
				cardinal = 2;
				advance();
			}
			break;
		case 3:
		case 6:
			if (ammo[1] > ammo[0]) {
				cardinal = 2;
				advance();
			} else if (batterRuns[playerIndex] > 9 || ballCount2 < 1 && ballsBowled2 == legByes) {
				cardinal = 1;
				advance();
			}
			break;
		case 4:
			if (deltas[0][2] >= 200) {
				cardinal = 1;
				advance();
			} else if (ballsRemaining[0][2] == 0 || batterRuns[0] > 9 || ballCount2 < 1 && ballsBowled2 == legByes) {
				cardinal = 2;
				advance();
			}
			break;
		case 8:
			// Example: with ballCount2 at 2, four balls are gone, so ballCycle below 4 loses,
			// while ballCycle 6 with ammo[0] at least 36 wins first.
			if (ballCycle >= 6 && ammo[0] >= 36) {
				cardinal = 1;
				advance();
			} else if (ballCycle < 6 - ballCount2 || batterRuns[0] > 9 || ballCount2 < 1 && ballsBowled2 == legByes) {
				cardinal = 2;
				advance();
			}
			break;
		}
		if (cardinal != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Picks the computer's delivery type from ammo per completed over: ammo 30 at ballsBowled2 4
	 * gives 30 / 3 = 10, so type 5. The divisor stays at least 1 in the first over, and a bowler
	 * not enabled in fieldTable always gets type 4.
	 */
	private static void chooseBallType() {
		final int divisor = ((ballsBowled2 - 1) > 0) ? (ballsBowled2 - 1) : 1;
		final int avg = ammo[playerIndex] / divisor;
		if (!isEnabled(currentBall)) {
			ballType = 4;
			return;
		}
		if (avg < 4) {
			ballType = 0;
			return;
		}
		if (avg < 8) {
			ballType = 1;
			return;
		}
		if (avg < 12) {
			ballType = 5;
			return;
		}
		ballType = 6;
	}

    /**
     * Fills 128 atanTable entries from startIdx as a delta-coded run: the value starts at startVal
     * and grows by step for each set bit of src, read from src[16] bit 15 downward into later
     * elements, and each entry keeps its low 9 bits.
     */
    private static void decodeTable(final short[] src, final int startVal, final int startIdx, final int step) {
		int val = startVal;
		int byteIdx = 16;
		int bitIdx = 15;
		for (int k = 0; k < 128; ++k) {
			atanTable[k + startIdx] = (short) (val & 0x1FF);
			if ((src[byteIdx] & 1 << bitIdx) != 0) {
				val += step;
			}
			if (--bitIdx < 0) {
				bitIdx = 15;
				++byteIdx;
			}
		}
	}

    /**
     * Reduces (x, y) to one octant: flag 512 marks negative x, 256 negative y, and 128 a swap so x
     * ends smaller than y; x * 128 / y, from 0 to 127, indexes inside that block. Example: (-4, 2)
     * swaps to x 2, y 4 with flags 640 and reads atanTable[704]. Equal magnitudes read a slot from
     * 1024 up chosen by the sign flags.
     */
    private static int lookupAngle(int x, int y) {
        int flags = 0;
        if (x < 0) {
            flags = 512;
            x = -x;
        }
        if (y < 0) {
            flags |= 0x100;
            y = -y;
        }
        final short result;
        if (x == y) {
            result = atanTable[1024 + (flags >> 7)];
        } else {
            if (y < x) {
                flags |= 0x80;
                final int tmp = x;
                x = y;
                y = tmp;
            }
            if (y == 0) {
                result = atanTable[flags];
            } else {
                result = atanTable[(x << 7) / y + flags];
            }
        }
        return result;
    }

    /**
     * Builds 256 entries from 64 little-endian 16-bit values: entries 0 to 63 take them in order,
     * entry 64 is 65536, entries 65 to 127 read them back from the 64th down to the 2nd, and
     * entries 128 to 255 repeat all of it negated.
     */
    private static void loadSinTable() {
        angleTable = new int[256];
        final byte[] bin = loadBytes("/sin.bin", 128);
        int n = 0;
        for (int half = 0; half < 2; ++half) {
            int step = 2;
            int j = 0;
            int idx = 0;
            while (j < 128) {
                int v;
                if (j == 64) {
                    v = 65536;
                    step = -step;
                } else {
                    v = ((bin[idx + 0] & 0xFF) | ((bin[idx + 1] & 0xFF) << 8));
                }
                if (half == 1) {
                    v = -v;
                }
                angleTable[n] = v;
                ++n;
                ++j;
                idx += step;
            }
        }
        System.gc();
    }
    
    /**
     * Works at double resolution: even i reads entry i / 2, odd i gives the midpoint of the two
     * neighbours, wrapping so i 511 blends entries 255 and 0. Even i is not masked, so it must
     * stay below 512.
     */
    private static int sinLookup(final int i) {
        if ((i & 0x1) == 0x0) {
            return angleTable[i >> 1];
        }
        final int lo = angleTable[i >> 1 & 0xFF];
        final int hi;
        return ((hi = angleTable[i + 1 >> 1 & 0xFF]) - lo) / 2 + lo;
    }
    
    /**
     * Maps a position in the pixel data to a byte index: offsets holds each stored block's
     * cumulative end, and each block passed adds its 5-byte header. Example: offsets {100, 200,
     * MAX} puts pos 150 at data[base + 155].
     */
    private static byte readFrameByte(final byte[] data, final int base, final int pos, final int[] offsets) {
        int k = 0;
        while (pos >= offsets[k]) {
            ++k;
        }
        return data[pos + 5 * k + base];
    }
    
    /**
     * Write counterpart of readFrameByte, using the same mapping and offsets.
     */
    private static void writeFrameByte(final byte[] data, final int base, final int pos, final byte value, final int[] offsets) {
        int k = 0;
        while (pos >= offsets[k]) {
            ++k;
        }
        data[pos + 5 * k + base] = value;
    }
    
    // Loads a PNG and mirrors its pixel rows horizontally, using the header in "<name>flp.bin"
    private static Image loadSprite(final String name, final int size, final byte[] palette, final int variant) {
        Object placeholder = null;
        // Cumulative block ends, closed by Integer.MAX_VALUE so the block search always stops;
        // eight slots allow at most seven blocks.
        final int[] offsets = { 0, 0, 0, 0, 0, 0, 0, 0 };
        final byte[] png = loadBytes(name + ".png", size);
        byte[] hdr;
        // hdr bytes 16 to 19 give cols and rows big-endian; bytes 0 to 3 plus 15 locate the first
        // block's data, whose length sits little-endian just before it.
        final int cols = (((hdr = loadBytes(name + "flp.bin", 20))[16] & 0xFF) << 8 | (hdr[17] & 0xFF) << 0);
        final int rows = (hdr[18] & 0xFF) << 8 | (hdr[19] & 0xFF) << 0;
        int pos = ((hdr[0] & 0xFF) << 24 | (hdr[1] & 0xFF) << 16 | (hdr[2] & 0xFF) << 8 | (hdr[3] & 0xFF) << 0) + 15;
        int total = 0;
        int n = 0;
        // Blocks are gathered until they cover every row of cols + 1 bytes, the first byte of each
        // row being its filter byte.
        while (total < (cols + 1) * rows) {
            offsets[n] = (png[pos - 3] & 0xFF) << 8 | (png[pos - 4] & 0xFF);
            total += offsets[n];
            pos += offsets[n] + 5;
            if (n > 0) {
                offsets[n] += offsets[n - 1];
            }
            ++n;
        }
        offsets[n] = Integer.MAX_VALUE;
        final int base = ((hdr[0] & 0xFF) << 24 | (hdr[1] & 0xFF) << 16 | (hdr[2] & 0xFF) << 8 | (hdr[3] & 0xFF) << 0) + 15;
        // Swaps single bytes from both row ends past the filter byte, so each pixel must be one
        // byte. Example: cols 10 starts row 2 at 23 and swaps col 0 with col 9.
        for (int row = 0; row < rows; ++row) {
            final int rowStart = row * (cols + 1) + 1;
            for (int col = 0; col < cols / 2; ++col) {
                final byte tmp = readFrameByte(png, base, rowStart + col, offsets);
                writeFrameByte(png, base, rowStart + col, readFrameByte(png, base, rowStart + (cols - 1) - col, offsets), offsets);
                writeFrameByte(png, base, rowStart + (cols - 1) - col, tmp, offsets);
            }
        }
        // Copies hdr bytes 8 to 15 into png at a place given by hdr bytes 4 to 7, after the swap
        // and before the image is built.
        System.arraycopy(hdr, 8, png, base + (((hdr[4] & 0xFF) << 24 | (hdr[5] & 0xFF) << 16 | (hdr[6] & 0xFF) << 8 | (hdr[7] & 0xFF) << 0) - 15 + 4), 8);
        final Image image = loadPaletteImage(png, palette, size, variant);
        System.gc();
        return image;
    }
    
    /**
     * Mirrors frame data in a copy of frames. From byte 3, each of passes records is 5 bytes: a
     * part count, a value w, a value turned into minus w plus itself when nonzero, and the
     * little-endian start of 7-byte parts. Each part's byte 1 becomes image width minus bytes 1
     * and 3, and byte 5 becomes w minus bytes 5 and 3, read from the unchanged frames. Widths of
     * images that throw stay 0.
     */
    private static byte[] decodeSpriteOffsets(final Image[] images, final byte[] frames, final int passes) {
        final int[] widths = new int[images.length];
        for (int k = 0; k < images.length; ++k) {
            try {
                widths[k] = images[k].getWidth();
            }
            catch (Exception ex) {}
        }
        final byte[] out = new byte[frames.length];
        System.arraycopy(frames, 0, out, 0, frames.length);
        int pos = 3;
        for (int pass = 0; pass < passes; ++pass) {
            if (out[pos + 2] == 0) {
                out[pos + 2] = 0;
            }
            else {
                out[pos + 2] = (byte)(-((out[pos + 1] & 0xFF) + out[pos + 2]));
            }
            byte count = out[pos];
            int base = (out[pos + 3] & 0xFF) + ((out[pos + 4] & 0xFF) << 8);
            for (int j = 0; j < count; ++j) {
                out[base + 1] = (byte)(widths[frames[base + 0]] - (frames[base + 1] & 0xFF) - (frames[base + 3] & 0xFF));
                out[base + 5] = (byte)((out[pos + 1] & 0xFF) - (frames[base + 5] & 0xFF) - (frames[base + 3] & 0xFF));
                base += 7;
            }
            pos += 5;
        }
        return out;
    }

    /**
     * True only when fieldTable column 3 for that index is exactly 1.
     */
    public static boolean isEnabled(final int i) {
		boolean result = false;
		if (fieldTable[i][3] == 1) {
			result = true;
		}
		return result;
	}

    /**
     * Sets difficulty from row i of the table, column given by the current bowler's fieldTable
     * column 3 minus 1, so that value must be 1 to 3; i 1 with value 2 gives 9. Always returns
     * true.
     */
    private static boolean setShotIndex(int i) {
        int[][] table;
        difficulty = (table = new int[][] { { 4, 3, 3 }, { 2, 9, 6 }, { 8, 7, 7 }, { 1, 10, 5 } })[i][fieldTable[currentBall][3] - 1];
        return true;
    }
}
