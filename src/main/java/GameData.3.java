/*
 * Keeps the static match state for a cricket game and resets it at two levels: once per innings,
 * and once per ball. At the start of an innings, initInnings decides which side bats from the play
 * mode, clears scores and scorecards, loads any preset challenge scorecard and then builds the
 * fielding side's lineup. Before each ball, resetDelivery puts the ball, runners, fielders and
 * camera back to their starting values, and the bowler logic moves the chosen bowler into place.
 * generateTarget can also invent a whole scorecard for the batting side. All methods share the
 * same static fields, so initInnings must run before the per-ball methods. Each method returns
 * without doing anything when its check value differs from the matching IntegrityTable entry.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// members used by the code but declared in other parts of the class:
//   public static int randomInRange(int minValue, int maxValue)
//   public static void setGameState(int state) / public static void setSubState(int subState)
//   private static void setRunStage(int stage)
//   private static void updateTargets()  /  public static boolean isCellSpecial(int cell)
public final class GameData extends Canvas implements Runnable {
    public static byte[] resourceData;
    public static int frameCount;
    public static int screenState;
    public static int lastKey;
    private static Image overlayImage;
    private static byte loadStage;
    public static boolean isReplay;
    private static Image pitchImage;
    public static int playState;
    private static int bowlerFrameCount;
    private static int subState;
    private static int bowlerFrame;
    private static int frameCounter;
    /**
     * Per-ball ball state. resetDelivery stores runUpStart shifted left 16 bits in index 1, so
     * that value uses 16 fractional bits; it also zeroes indices 9 to 11.
     */
    private static int[] ballPosition;
    private static int[] targetCoords;
    /**
     * Index, 0 or 1, into currentBatsmen that selects the striker.
     */
    private static int onStrike;
    /**
     * The two batsmen at the crease. initInnings fills them with ids from battingOrders, but
     * generateTarget stores plain scorecard positions instead.
     */
    public static int[] currentBatsmen;
    /**
     * Indexed [team][position]. initInnings sets the batting side's entries to 1, and they become
     * 0 when a batsman is marked out. The matching dismissalType entry is -1 while the batsman is
     * not out.
     */
    public static int[][] notOut;
    public static int[][] dismissalType;
    public static int[][] batsmanRuns;
    private static int deliveryOffset;
    private static int deliveryPhase;
    private static int deliveryDirection;
    private static int shotDirection;
    private static boolean swingStarted;
    private static boolean ballPitched;
    private static int targetDistance;
    private static int shotPower;
    private static int shotFrames;
    private static int shotSpeed;
    private static int strikerHand;
    private static int[] partnershipRuns;
    private static int[] partnershipBalls;
    private static int animDelay;
    private static int hitZone;
    public static int[] keeperIds;
    private static int throwDelay;
    private static int throwSpeed;
    private static boolean throwActive;
    /**
     * Two rows, one per batsman. Each row holds six values, and resetDelivery starts the two rows
     * at opposite x offsets.
     */
    private static int[][] runners;
    private static boolean throwDone;
    private static int runnerFrame;
    private static int runnerStep;
    private static int runnerOffset;
    private static int bowlerChoice;
    private static int[] trailPoints;
    private static int[] releasePoint;
    private static int[] landingPoint;
    private static int runUpStart;
    public static int bowlerId;
    private static int bowlerStyle;
    private static int runUpFrameOffset;
    private static int ballAnimSpeed;
    private static int[] directionX;
    private static int[] directionY;
    public static int[] batsmanBalls;
    /**
     * Working copy of defaultFielderPositions. It is restored every ball and then x-negated for
     * one batting hand.
     */
    private static int[][] fielderPositions;
    private static int[][] defaultFielderPositions;
    private static boolean fielderRunning;
    private static boolean catchAttempted;
    private static int[] fielderPool;
    /**
     * Eleven fielder ids. Slot 0 is always the keeper, and placeBowler puts the bowler in slot 1.
     */
    private static int[] fieldingLineup;
    private static boolean ballStopped;
    private static int runsThisBall;
    private static int runPhase;
    private static int runTimer;
    public static int[] homeStats;
    public static int[] awayStats;
    public static int[][] playerAttributes;
    public static int playMode;
    public static int inningsIndex;
    public static int[] sideTeams;
    public static int matchLimit;
    public static int currentLimit;
    public static int ballsRemaining;
    public static int battingTeam;
    public static int[] teamRuns;
    public static int[] teamBallCounts;
    private static int bounceTimer;
    public static int[] wickets;
    private static boolean wicketFallen;
    public static int[] teamExtras;
    private static int catchFielder;
    private static boolean inningsEnded;
    public static boolean bowlerChosen;
    private static boolean ballHit;
    public static boolean humanBatting;
    public static boolean humanBowling;
    private static boolean ballInPlay;
    private static int runStreak;
    public static int challengeIndex;
    public static int cheatMode;
    private static int boundaryCount;
    private static int strokeTimer;
    private static boolean shotPlayed;
    private static int strokeFrame;
    private static int nearestFielder;
    private static int cameraX;
    private static int cameraStep;
    private static int cameraY;
    private static int cameraShake;
    private static int cameraSpeed;
    private static boolean cameraFollow;
    private static boolean ballReleased;
    private static int replayFrame;
    private static boolean runOutChance;
    /**
     * Key buffer that checkCheatCode compares position by position against each row of cheatCodes.
     * initInnings fills it with -1.
     */
    public static int[] enteredCode;
    public static int codeLength;
    public static int matchedCode;
    /**
     * One key sequence per row. The row index picks the effect in checkCheatCode's switch.
     */
    private static int[][] cheatCodes;
    // values compared against the integrity table before each method runs
    public static int checkCode1 = 13093;
    public static int checkCode4 = 13093;
    public static int checkCode5 = 35640;

    public static void initInnings() {
        // On a mismatch nothing is reset, so the previous innings' values stay in place.
        if (checkCode5 != IntegrityTable.codes[5]) {
            return;
        }
        // In mode 0, team 1's batting order becomes the identity order 0..13.
        if (playMode == 0) {
            for (int i = 0; i < 14; i++) {
                MatchSetup.battingOrders[1][i] = i;
            }
        }
        for (int i = 0; i < 14; i++) {
            batsmanBalls[i] = 0;
        }
        // Mode 0 has the human batting as team 1. Any other mode has the human bowling, with team
        // 0 batting. Both cases start in play state 5.
        if (playMode == 0) {
            humanBatting = true;
            humanBowling = false;
            battingTeam = 1;
            playState = 5;
        } else {
            humanBowling = true;
            humanBatting = false;
            battingTeam = 0;
            playState = 5;
        }
        // A fresh over of six balls. Only game mode 2 copies matchLimit into currentLimit; other
        // modes keep whatever value it already had.
        ballsRemaining = 6;
        if (MatchSetup.gameMode == 2) {
            currentLimit = matchLimit;
        }
        inningsIndex = 0;
        onStrike = 0;
        wickets[0] = 0;
        wickets[1] = 0;
        currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][0];
        currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][1];
        teamRuns[0] = 0;
        teamRuns[1] = 0;
        teamBallCounts[0] = 0;
        teamBallCounts[1] = 0;
        teamExtras[0] = 0;
        teamExtras[1] = 0;
        partnershipRuns[0] = 0;
        partnershipRuns[1] = 0;
        partnershipBalls[0] = 0;
        partnershipBalls[1] = 0;
        inningsEnded = false;
        bowlerChosen = false;
        ballInPlay = false;
        runStreak = 0;
        boundaryCount = 0;
        // Only the batting side's scorecard is cleared. The challenge presets below write to team
        // 0 or team 1 directly, whichever the scenario needs.
        for (int i = 0; i < notOut[battingTeam].length; i++) {
            notOut[battingTeam][i] = 1;
            dismissalType[battingTeam][i] = -1;
            batsmanRuns[battingTeam][i] = 0;
        }
        // preset scorecards for the challenge scenarios
        if (MatchSetup.gameMode == 0) {
            switch (challengeIndex) {
                case 0:
                    teamRuns[0] = 245;
                    wickets[0] = 7;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][8];
                    batsmanRuns[0][2] = 90;
                    batsmanRuns[0][8] = 10;
                    batsmanRuns[0][0] = 23;
                    batsmanRuns[0][1] = 6;
                    batsmanRuns[0][3] = 46;
                    batsmanRuns[0][4] = 24;
                    batsmanRuns[0][5] = 19;
                    batsmanRuns[0][6] = 26;
                    batsmanRuns[0][7] = 1;
                    for (int i = 0; i <= wickets[0]; i++) {
                        if (i != 2) {
                            // Subtracting 1 makes the dismissal type start at zero.
                            dismissalType[0][i] = randomInRange(1, 4) - 1;
                            notOut[0][i] = 0;
                        }
                    }
                    break;
                case 1:
                    teamRuns[0] = 270;
                    teamRuns[1] = 245;
                    wickets[1] = 8;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][8];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][9];
                    // Eight wickets: positions 0 to 7 are out, and positions 8 and 9 are at the
                    // crease.
                    for (int i = 0; i < 8; i++) {
                        dismissalType[1][i] = randomInRange(1, 4) - 1;
                        notOut[1][i] = 0;
                    }
                    batsmanRuns[1][8] = 5;
                    batsmanRuns[1][9] = 15;
                    batsmanRuns[1][0] = 37;
                    batsmanRuns[1][1] = 34;
                    batsmanRuns[1][2] = 55;
                    batsmanRuns[1][3] = 10;
                    batsmanRuns[1][4] = 0;
                    batsmanRuns[1][5] = 34;
                    batsmanRuns[1][6] = 39;
                    batsmanRuns[1][7] = 16;
                    break;
                case 2:
                    teamRuns[1] = 115;
                    teamRuns[0] = 80;
                    wickets[0] = 4;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][5];
                    batsmanRuns[0][2] = 34;
                    batsmanRuns[0][5] = 1;
                    batsmanRuns[0][0] = 10;
                    batsmanRuns[0][1] = 15;
                    batsmanRuns[0][3] = 4;
                    batsmanRuns[0][4] = 16;
                    // Positions 0, 1, 3 and 4 are out, matching wickets[0] = 4. Positions 2 and 5
                    // are batting.
                    for (int i = 0; i < 5; i++) {
                        if (i != 2) {
                            dismissalType[0][i] = randomInRange(1, 4) - 1;
                            notOut[0][i] = 0;
                        }
                    }
                    break;
                case 3:
                    teamRuns[0] = 240;
                    // The batting side starts 20 runs short of a total of 240.
                    teamRuns[1] = teamRuns[0] - 20;
                    wickets[1] = 7;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][3];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][8];
                    for (int i = 0; i <= wickets[1]; i++) {
                        if (i != 3) {
                            dismissalType[1][i] = randomInRange(1, 4) - 1;
                            notOut[1][i] = 0;
                        }
                    }
                    batsmanRuns[1][3] = 67;
                    batsmanRuns[1][8] = 7;
                    batsmanRuns[1][0] = 19;
                    batsmanRuns[1][1] = 11;
                    batsmanRuns[1][2] = 53;
                    batsmanRuns[1][4] = 1;
                    batsmanRuns[1][5] = 26;
                    batsmanRuns[1][6] = 32;
                    batsmanRuns[1][7] = 4;
                    break;
                case 4:
                    teamRuns[0] = 260;
                    wickets[0] = 4;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][5];
                    // Four dismissals, at positions 0, 1, 3 and 4. Position 2 carries 174 runs and
                    // is still in.
                    for (int i = 0; i <= 4; i++) {
                        if (i != 2) {
                            dismissalType[0][i] = randomInRange(1, 4) - 1;
                            notOut[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 174;
                    batsmanRuns[0][5] = 2;
                    batsmanRuns[0][0] = 1;
                    batsmanRuns[0][1] = 44;
                    batsmanRuns[0][3] = 13;
                    batsmanRuns[0][4] = 26;
                    break;
                case 5:
                    teamRuns[1] = 220;
                    teamRuns[0] = teamRuns[1] - 17;
                    wickets[0] = 8;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][9];
                    for (int i = 0; i <= wickets[0]; i++) {
                        if (i != 2) {
                            dismissalType[0][i] = randomInRange(1, 4) - 1;
                            notOut[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 78;
                    batsmanRuns[0][9] = 2;
                    batsmanRuns[0][0] = 2;
                    batsmanRuns[0][1] = 17;
                    batsmanRuns[0][3] = 23;
                    batsmanRuns[0][4] = 45;
                    batsmanRuns[0][5] = 21;
                    batsmanRuns[0][6] = 1;
                    batsmanRuns[0][7] = 4;
                    batsmanRuns[0][8] = 10;
                    break;
                case 6:
                    teamRuns[0] = 225;
                    teamRuns[1] = teamRuns[0] - 5;
                    wickets[1] = 8;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][8];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][9];
                    // The loop uses strict less-than, so exactly eight positions, 0 to 7, are
                    // marked out.
                    for (int i = 0; i < wickets[1]; i++) {
                        dismissalType[1][i] = randomInRange(1, 4) - 1;
                        notOut[1][i] = 0;
                    }
                    batsmanRuns[1][8] = 7;
                    batsmanRuns[1][9] = 0;
                    batsmanRuns[1][0] = 19;
                    batsmanRuns[1][1] = 11;
                    batsmanRuns[1][2] = 53;
                    batsmanRuns[1][3] = 67;
                    batsmanRuns[1][4] = 1;
                    batsmanRuns[1][5] = 26;
                    batsmanRuns[1][6] = 32;
                    batsmanRuns[1][7] = 4;
                    break;
                case 7:
                    teamRuns[1] = 227;
                    teamRuns[0] = teamRuns[1] - 24;
                    wickets[0] = 8;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][9];
                    for (int i = 0; i <= wickets[0]; i++) {
                        if (i != 2) {
                            dismissalType[0][i] = randomInRange(1, 4) - 1;
                            notOut[0][i] = 0;
                        }
                    }
                    batsmanRuns[0][2] = 78;
                    batsmanRuns[0][9] = 2;
                    batsmanRuns[0][0] = 2;
                    batsmanRuns[0][1] = 17;
                    batsmanRuns[0][3] = 23;
                    batsmanRuns[0][4] = 45;
                    batsmanRuns[0][5] = 21;
                    batsmanRuns[0][6] = 1;
                    batsmanRuns[0][7] = 4;
                    batsmanRuns[0][8] = 10;
                    break;
                case 8:
                    teamRuns[0] = 0;
                    wickets[0] = 2;
                    currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
                    currentBatsmen[1] = MatchSetup.battingOrders[battingTeam][3];
                    // Positions 0 and 1 are out for nothing, and positions 2 and 3 come in with
                    // the score on 0.
                    for (int i = 0; i < wickets[0]; i++) {
                        dismissalType[0][i] = randomInRange(1, 4) - 1;
                        notOut[0][i] = 0;
                    }
                    batsmanRuns[0][0] = 0;
                    batsmanRuns[0][1] = 0;
                    batsmanRuns[0][2] = 0;
                    batsmanRuns[0][3] = 0;
                    break;
                default:
                    break;
            }
        } else if (MatchSetup.gameMode == 4 && playMode == 1) {
            // Game mode 4 with the human bowling replaces the striker with the third batsman in
            // the order.
            currentBatsmen[0] = MatchSetup.battingOrders[battingTeam][2];
        }
        directionX[0] = -1;
        directionX[1] = -1;
        directionY[0] = 1;
        directionY[1] = 1;
        // With the human bowling, game mode 5 fixes the bowler id at 10. Other modes call
        // updateTargets instead.
        if (playMode == 1) {
            if (MatchSetup.gameMode == 5) {
                bowlerId = 10;
            } else {
                updateTargets();
            }
        }
        // The striker's attribute 0 is read as the batting hand, which resetDelivery later uses to
        // mirror the field.
        strikerHand = playerAttributes[currentBatsmen[onStrike]][0];
        // The lineup is built for the fielding side, which is the side opposite battingTeam.
        buildFieldingLineup(sideTeams[1 - battingTeam]);
        // Clearing the key buffer and the counters means a code entered in the previous innings
        // cannot match again.
        for (int i = 0; i < enteredCode.length; i++) {
            enteredCode[i] = -1;
        }
        codeLength = 0;
        matchedCode = 0;
    }

    private static void endInnings() {
        if (checkCode5 != IntegrityTable.codes[5]) {
            return;
        }
        // checkCheatCode runs first because it is the left operand of &&. So a matching code
        // changes the runs or cheatMode even when the game mode is not 1 or 2. Only modes 1 and 2
        // then compute a result, swap the batting side and flag the result as pending.
        if (checkCheatCode() && (MatchSetup.gameMode == 1 || MatchSetup.gameMode == 2)) {
            MatchSetup.resultCode = MatchSetup.computeResult();
            battingTeam = 1 - battingTeam;
            MatchSetup.resultPending = true;
        }
        humanBatting = false;
        humanBowling = false;
        // Control always returns to game state 2, with both human roles cleared.
        screenState = 4;
        setGameState(2);
    }

    // compares the entered key sequence with each known code and applies the matching one
    public static boolean checkCheatCode() {
        if (checkCode1 != IntegrityTable.codes[1]) {
            return false;
        }
        // After the scan, matches is true only if some row matched. That row's index is in
        // matchedCode, and the scan stops at the first match. Only as many entered keys as the
        // row's length are compared, so extra trailing keys are ignored. enteredCode must be at
        // least as long as every row.
        boolean matches = true;
        for (int code = 0; code < cheatCodes.length; code++) {
            matches = true;
            for (int key = 0; key < cheatCodes[code].length; key++) {
                if (cheatCodes[code][key] != enteredCode[key]) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                matchedCode = code;
                break;
            }
        }
        if (matches) {
            // Codes 0 and 1 set the two totals to 100 and 50, one code in each order. Code 2
            // switches on cheatMode. Any other index matches but has no effect.
            switch (matchedCode) {
                case 0:
                    teamRuns[0] = 100;
                    teamRuns[1] = 50;
                    break;
                case 1:
                    teamRuns[0] = 50;
                    teamRuns[1] = 100;
                    break;
                case 2:
                    cheatMode = 1;
                    break;
                default:
                    break;
            }
        }
        return matches;
    }

    // slot 0 holds the team's keeper, the other ten are drawn at random from the pool
    private static void buildFieldingLineup(int team) {
        if (checkCode1 != IntegrityTable.codes[1]) {
            return;
        }
        // With the human batting, the pool comes from MatchSetup.squad; otherwise it is ids 0 to
        // 10.
        if (playMode == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPool[i] = MatchSetup.squad[i];
            }
        } else {
            for (int i = 0; i < 11; i++) {
                fielderPool[i] = i;
            }
        }
        fieldingLineup[0] = keeperIds[team];
        // Each slot from 1 to 10 draws from the pool. If the draw equals the keeper or any other
        // slot, it redraws and restarts the scan. Setting other to 0 and then the loop increment
        // resumes the scan at 1, and slot 0 is still covered by the keeper test. The loop only
        // ends once the pool has enough ids that differ from the keeper and from the other slots.
        for (int slot = 1; slot < 11; slot++) {
            fieldingLineup[slot] = fielderPool[randomInRange(1, 11) - 1];
            for (int other = 0; other < 11; other++) {
                if (slot != other && (fieldingLineup[slot] == fieldingLineup[0] || fieldingLineup[slot] == fieldingLineup[other])) {
                    fieldingLineup[slot] = fielderPool[randomInRange(1, 11) - 1];
                    other = 0;
                }
            }
        }
    }

    // moves the current bowler into slot 1 of the lineup
    private static void placeBowler() {
        if (checkCode4 != IntegrityTable.codes[4]) {
            return;
        }
        // The old slot-1 fielder moves to wherever the bowler was. For example, [k, 5, 7, 2, ...]
        // with bowler 2 becomes [k, 2, 7, 5, ...]. If the bowler is already in slot 1, nothing
        // changes.
        int previous = fieldingLineup[1];
        int slot = 1;
        int found = 0;
        while (found == 0) {
            if (fieldingLineup[slot] == bowlerId) {
                found = 1;
            } else {
                slot++;
            }
            // If the bowler is not among slots 1 to 10, the search stops at slot 10. That slot's
            // fielder is then replaced by the old slot-1 fielder.
            if (slot == 11) {
                slot = 10;
                found = 1;
            }
        }
        fieldingLineup[1] = bowlerId;
        fieldingLineup[slot] = previous;
    }

    private static void prepareDelivery() {
        if (checkCode1 != IntegrityTable.codes[1]) {
            return;
        }
        // In play state 24 nothing happens. Otherwise, a computer-side bowler is chosen at the
        // start of an over (six balls left) unless one was already chosen. subState is set here
        // but not applied through setSubState.
        if (playState != 24) {
            if (playMode != 0 && ballsRemaining == 6 && !bowlerChosen) {
                if (MatchSetup.gameMode == 4) {
                    bowlerChoice = 1;
                } else {
                    bowlerChoice = randomInRange(1, 2);
                }
            }
            subState = 5;
        }
    }

    private static void resetDelivery() {
        if (checkCode5 != IntegrityTable.codes[5]) {
            return;
        }
        ballPosition[2] = 19660800;
        ballPosition[9] = 0;
        ballPosition[10] = 0;
        ballPosition[11] = 0;
        deliveryOffset = 0;
        deliveryPhase = 0;
        deliveryDirection = 1;
        shotDirection = -1;
        swingStarted = false;
        ballPitched = false;
        targetDistance = 884;
        shotPower = 0;
        shotFrames = 5;
        shotSpeed = 2;
        bounceTimer = 0;
        animDelay = 24;
        hitZone = -1;
        catchFielder = -1;
        releasePoint[0] = 0;
        releasePoint[1] = 800;
        landingPoint[0] = 0;
        landingPoint[1] = 0;
        ballAnimSpeed = 3;
        ballHit = false;
        // Each ball the fielders go back to the default field, before any mirroring below.
        for (int i = 0; i < 11; i++) {
            fielderPositions[i][0] = defaultFielderPositions[i][0];
            fielderPositions[i][1] = defaultFielderPositions[i][1];
        }
        fielderRunning = false;
        catchAttempted = false;
        ballStopped = false;
        runsThisBall = 0;
        runPhase = 0;
        setRunStage(0);
        runTimer = 0;
        throwDelay = 10;
        throwSpeed = 2;
        throwActive = false;
        throwDone = false;
        // The runners start at equal and opposite x offsets, with the same values in their other
        // coordinates.
        runnerOffset = -655360;
        runnerFrame = 0;
        runnerStep = 1;
        runners[0][0] = -655360;
        runners[1][0] = 655360;
        for (int i = 0; i < 2; i++) {
            runners[i][1] = 65798144;
            runners[i][2] = 8323072;
            runners[i][3] = 0;
            runners[i][4] = 0;
            runners[i][5] = 0;
        }
        // isCellSpecial(bowlerId) selects one of two run-ups. Style 0 starts further back at -3384
        // with frame offset 0. Style 1 starts at -2256 with frame offset 33.
        if (isCellSpecial(bowlerId)) {
            bowlerStyle = 0;
            runUpStart = -3384;
            runUpFrameOffset = 0;
        } else {
            bowlerStyle = 1;
            runUpStart = -2256;
            runUpFrameOffset = 33;
        }
        ballPosition[1] = runUpStart << 16;
        bowlerFrame = 0;
        bowlerFrameCount = 13;
        ballReleased = false;
        shotPlayed = false;
        strokeTimer = 0;
        strokeFrame = 0;
        wicketFallen = false;
        runOutChance = false;
        nearestFielder = -1;
        ballInPlay = false;
        // Outside replays and play state 24, a computer-side bowler choice is redrawn every ball.
        // Game mode 4 always uses choice 1.
        if (!isReplay && playState != 24) {
            if (playMode != 0) {
                if (MatchSetup.gameMode == 4) {
                    bowlerChoice = 1;
                } else {
                    bowlerChoice = randomInRange(1, 2);
                }
            }
            subState = 5;
        }
        if (MatchSetup.gameMode == 4 && playMode == 1) {
            onStrike = 0;
        }
        // mirror the field for the other batting hand
        if (playerAttributes[currentBatsmen[onStrike]][0] == 0) {
            for (int i = 0; i < 11; i++) {
                fielderPositions[i][0] = -defaultFielderPositions[i][0];
            }
        }
        cameraX = 0;
        cameraStep = 0;
        cameraY = -52;
        cameraShake = 0;
        cameraSpeed = 2;
        cameraFollow = true;
        frameCounter = 0;
        replayFrame = 0;
        // During a replay, setSubState is not called, so the current sub-state is kept.
        if (!isReplay) {
            setSubState(subState);
        }
        cameraStep = 1;
        if (playerAttributes[currentBatsmen[onStrike]][0] == 1) {}
        // The target starts at (0, 884), which matches the targetDistance set above.
        targetCoords[0] = 0;
        targetCoords[1] = 884;
    }

    // builds a random scorecard and total for the batting side
    public static void generateTarget() {
        if (checkCode5 != IntegrityTable.codes[5]) {
            return;
        }
        int team = battingTeam;
        // First innings: a random total of 200 to 350 at limitOptions[4], otherwise 150 to 300.
        // Second innings: the opponent's total minus 10 to 15, or minus 20 to 25, so the side
        // always finishes short.
        if (inningsIndex == 0) {
            if (matchLimit == MatchSetup.limitOptions[4]) {
                teamRuns[team] = randomInRange(200, 350);
            } else {
                teamRuns[team] = randomInRange(150, 300);
            }
        } else if (matchLimit == MatchSetup.limitOptions[4]) {
            teamRuns[team] = teamRuns[1 - team] - randomInRange(10, 15);
        } else {
            teamRuns[team] = teamRuns[1 - team] - randomInRange(20, 25);
        }
        // The wicket count is the random value minus 1.
        wickets[team] = randomInRange(1, 8) - 1;
        int remaining = teamRuns[team];
        int batsman;
        for (batsman = 0; batsman <= wickets[team]; batsman++) {
            // Each batsman gets remaining / (wickets - batsman + 2), plus or minus 10. For
            // example, with a total of 240 and 2 wickets: batsman 0 gets about 240/4 = 60, leaving
            // 180; batsman 1 gets about 180/3 = 60; batsman 2 gets about half of what is left.
            int runs = randomInRange(remaining / (wickets[team] - batsman + 2) - 10, remaining / (wickets[team] - batsman + 2) + 10);
            remaining -= runs;
            batsmanRuns[team][batsman] = runs;
            notOut[team][batsman] = 0;
            dismissalType[team][batsman] = randomInRange(1, 4) - 1;
        }
        // When the loop ends, batsman equals wickets + 1. The last batsman dealt in the loop is
        // set back to not out, and the next position takes all remaining runs. As a result, the
        // batsmen's runs always add up exactly to the team total.
        notOut[team][batsman - 1] = 1;
        dismissalType[team][batsman - 1] = -1;
        batsmanRuns[team][batsman] = remaining;
        // The two positions after the last dismissal are at the crease. With 2 wickets, positions
        // 2 and 3 are batting.
        currentBatsmen[0] = batsman - 1;
        currentBatsmen[1] = batsman;
    }
}
