/*
 * Plays back one ball's flight as a small fixed-point 3D scene. setup() stores a start state,
 * update() is called once per frame to step the phase machine, and render(Graphics) draws whatever
 * that state holds. During flight, update() reads 16.16 positions from GameData, stores them in a
 * per-ball buffer in coarse trail units and records where the ball crosses the stump line; the
 * later phases only move the camera. render() sends the pitch and stump meshes through drawModel,
 * which clips faces at the near plane and fills them with fillScanlines, and the crease and trails
 * through drawPolyline, with balls and markers drawn by fillDisc. All three projectors share the
 * static sinTable, camera values and screenCoords scratch, so the constructor has to run before
 * either update or render.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Renders a fixed 176x220 wireframe scene: the pitch, the three stumps, the crease and one trail per ball of the over,
 * driven by a phase machine in update(). All state is static, so every instance shares it.
 */
public final class WireframeScene {

    /**
     * Projected screen x and y per point, at stride 3 with the third slot unused; 450 ints hold
     * 150 points. drawModel and drawPolyline both overwrite it on every call, and an x of
     * Integer.MIN_VALUE marks a point behind the near plane.
     */
    private static int[] screenCoords;
    /**
     * View-space x, y and depth of each model vertex, each shifted right by 7, kept so the
     * near-plane clip can interpolate. After the shift the 524288 near limit becomes 4096, the
     * depth the clip code cuts at.
     */
    private static int[] viewCoords;
    /**
     * Only the first nine slots are written: the view triples of the three corners of the face
     * being clipped.
     */
    private static int[] clipScratch = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Model arrays begin with four offsets: [0] to a header of vertex count and face count, [1] to
     * the vertex triples, [2] to the face records and [3] to one colour per face.
     */
    private static int[] pitchModel;
    private static int[] stumpModel;
    private static final int VERTEX_STRIDE = 3;
    /**
     * 256 steps per full turn, always indexed with & 255; the cosine of an angle is read at the
     * angle plus 64.
     */
    private static int[] sinTable;
    /**
     * Colour last passed to setColor by fillScanlines. fillDisc and drawPolyline call setColor
     * without updating it, which is why drawModel resets it to -1 before drawing its faces.
     */
    private static int lastColor;
    private static int[][] ballTrails;
    /**
     * Number of committed trail points for the current ball; the head point is written at this
     * index without being counted.
     */
    private static int trailLength;

    /**
     * 16.16 position taken from the last GameData read with Y at or above 0; when a read is
     * negative these keep their previous values.
     */
    private static int ballX;
    private static int ballY;
    private static int ballZ;
    private static int ballVelocityZ;
    private static int initPosX;
    private static int initPosY;
    private static int initPosZ;
    private static int initVelocityX;
    private static int initVelocityY;
    private static int initVelocityZ;
    /**
     * Angle in the 256-step circle: -46 reads the sine at index 210 and the cosine at index 18.
     */
    public static int cameraTilt;
    /**
     * Yaw in the same circle: 0 at the start, 64 after PHASE_TURN and 144 after PHASE_SECOND_TURN.
     */
    public static int cameraAngle;
    /**
     * Added to the depth of every projected point, so a smaller value brings the camera closer.
     */
    private static int cameraZoom;

    /**
     * Public, so outside code can read the phase or restart the run by setting PHASE_INIT.
     */
    public static int phase;
    private static final int PHASE_INIT = 0;
    private static final int PHASE_FLIGHT = 1;
    private static final int PHASE_TURN = 2;
    private static final int PHASE_HOLD = 3;
    private static final int PHASE_SECOND_TURN = 4;
    private static final int PHASE_ZOOM = 5;
    private static final int PHASE_DONE = 6;

    /**
     * True until the first post-step read with Y at or above 0; while it is true render draws
     * neither ball nor trail.
     */
    private static boolean trailEmpty;
    private static boolean crossedStumps;
    /**
     * Upper bound, inclusive, of the ball loop in the all-balls view.
     */
    private static int lastBallIndex;

    /**
     * Counts flight frames, then is reset and reused by PHASE_HOLD and counted again in
     * PHASE_DONE.
     */
    private static int frameCounter;
    private static int[] edgeScratch = {0, 0, 0, 0, 0, 0, 0, 0};
    private static Canvas gameCanvas;
    /**
     * Chooses the trail buffer and colour: 0..5 draws that ball, 6 or more draws the all-balls
     * view.
     */
    public static int ballIndex;

    /**
     * Per ball, the x and z pair (16.16) returned by GameData.projectOnLine at the stump line.
     */
    private static int[][] stumpCrossings;

    /**
     * Writes only static fields, so building a second instance resets the trails and crossings
     * that every instance shares.
     */
    public WireframeScene(int[] sinTable, Canvas canvas) {
        // Six trail buffers, one per ball index 0..5; each holds up to 151 points of three ints
        // (453 ints), which the padding loop in PHASE_DONE fills up to point 149 and the
        // all-balls draw reads through point 149.
        this.ballTrails = new int[6][449 + 4];
        // buildModels reads no sin values, so it can run before sinTable is assigned.
        buildModels();
        this.sinTable = sinTable;
        this.gameCanvas = canvas;
        this.lastBallIndex = 0;
        this.stumpCrossings = new int[6][2];
    }

    /**
     * Stores the start state for a run. Setting phase to PHASE_INIT makes the next update() copy
     * these values into the live position and z velocity.
     */
    public static void setup(int x, int y, int z, int velocityX, int velocityY, int velocityZ, int ball) {
        initPosX = x;
        initPosY = y;
        initPosZ = z;
        initVelocityX = velocityX;
        initVelocityY = velocityY;
        initVelocityZ = velocityZ;
        // PHASE_INIT sets the counter to 0 first thing, so this value is only seen until the next
        // update().
        frameCounter = 10000;
        phase = PHASE_INIT;
        // The camera is also reset here, so a render between setup() and the next update() already
        // shows the start view.
        cameraTilt = -46;
        cameraAngle = 0;
        // Camera distance added to depth; PHASE_ZOOM shrinks it by 163840 per frame until it drops
        // below 3276800, that is 11 frames from this value (after 10 it equals 3276800).
        cameraZoom = 4915200;
        ballIndex = ball;
        // Hides the previous ball's trail until the new flight produces its first point.
        trailEmpty = true;
        lastBallIndex = ball;
        crossedStumps = false;
    }

    /**
     * Advances the scene by one frame. Phases run INIT, FLIGHT, TURN, HOLD, SECOND_TURN, ZOOM,
     * DONE, each step set only by the transition inside its case.
     */
    public static void update() {
        switch (phase) {
            case PHASE_INIT:
                // PHASE_INIT is a frame of its own: the ball does not move until the next call, in
                // PHASE_FLIGHT.
                frameCounter = 0;
                ballX = initPosX;
                ballY = initPosY;
                ballZ = initPosZ;
                ballVelocityZ = initVelocityZ;
                // Old points stay in the buffer past this count; the one-ball view reads only up
                // to the head, so they are overwritten before they show.
                trailLength = 0;
                cameraTilt = -46;
                cameraAngle = 0;
                cameraZoom = 4915200;
                phase = PHASE_FLIGHT;
                trailEmpty = true;
                break;
            case PHASE_FLIGHT: {
                int[] current;
                // Positions are 16.16 fixed point; a point with a negative Y is not appended (the
                // replay releases the ball at Y -564), so the trail starts at Y 0.
                if ((current = GameData.getBallPosition())[1] >= 0) {
                    ballX = current[0];
                    ballY = current[1];
                    ballZ = current[2];
                    // Adds half a whole unit (32768) and drops 18 bits, so trail points are in units of 4 whole
                    // coordinate units; e.g. 1,048,576 (16.0) becomes 4.
                    ballTrails[ballIndex][trailLength * VERTEX_STRIDE + 0] = ballX + 32768 >> 18;
                    ballTrails[ballIndex][trailLength * VERTEX_STRIDE + 1] = ballY + 32768 >> 18;
                    ballTrails[ballIndex][trailLength * VERTEX_STRIDE + 2] = ballZ + 32768 >> 18;
                    // The drawPolyline scratch holds 150 points and the one-ball view projects
                    // trailLength + 1 of them, so the flight has to end before trailLength passes
                    // 149.
                    ++trailLength;
                }

                // Read before updateBall() so the crossing test below compares the Y before and
                // after this step.
                int previousY = current[1];
                // Advances the simulation one step; the two position reads around it give the
                // before and after values of this frame.
                GameData.updateBall();
                int[] next;
                if ((next = GameData.getBallPosition())[1] >= 0) {
                    ballX = next[0];
                    ballY = next[1];
                    ballZ = next[2];
                    // the head of the trail is written without advancing trailLength
                    ballTrails[ballIndex][trailLength * VERTEX_STRIDE + 0] = ballX + 32768 >> 18;
                    ballTrails[ballIndex][trailLength * VERTEX_STRIDE + 1] = ballY + 32768 >> 18;
                    ballTrails[ballIndex][trailLength * VERTEX_STRIDE + 2] = ballZ + 32768 >> 18;
                    // A negative Z is clamped to the ground and the z velocity sign flipped.
                    if (ballZ < 0) {
                        ballZ = 0;
                        ballVelocityZ = -ballVelocityZ;
                    }

                    // Cleared only by a post-step read, so a frame whose only valid point is the
                    // pre-step one still draws nothing.
                    trailEmpty = false;
                    // Detects the step that crosses Y = 1004 whole units from below; stumpCrossings
                    // is set once per crossing. The one-ball view draws it only once crossedStumps is
                    // true; the all-balls view draws every entry up to lastBallIndex.
                    if (previousY >> 16 < 1004 && next[1] >> 16 >= 1004) {
                        // 65798144 is 1004 × 65536, the same line as the crossing test; in trail
                        // units 1004 / 4 = 251, the Y where render places the stumps and crossing
                        // discs.
                        stumpCrossings[ballIndex] = GameData.projectOnLine(65798144);
                        crossedStumps = true;
                    }
                }

                ++frameCounter;
                // 71041024 is 1084 × 65536, 80 whole units past the stump line. ballY changes only
                // on reads with Y at or above 0, so the flight ends on the first frame whose
                // stored Y reaches 1084.
                if (ballY >= 71041024) {
                    phase = PHASE_TURN;
                }
                break;
            }
            case PHASE_TURN:
                // Eight steps of 8 take the yaw from 0 to 64, a quarter turn; the mask keeps it in
                // 0..255, though these phases never reach 256.
                cameraAngle += 8;
                cameraAngle &= 255;
                if (cameraAngle >= 64) {
                    // Reset so PHASE_HOLD counts from zero.
                    frameCounter = 0;
                    phase = PHASE_HOLD;
                }
                break;
            case PHASE_HOLD:
                ++frameCounter;
                // The counter goes 1, 2, ... and passes 20 on the 21st HOLD frame.
                if (frameCounter > 20) {
                    phase = PHASE_SECOND_TURN;
                }
                break;
            case PHASE_SECOND_TURN:
                cameraAngle += 8;
                cameraAngle &= 255;
                // From 64 the yaw goes 72, 80, ..., 136, 144; 136 is still below 140, so the turn
                // stops at 144 after 10 frames.
                if (cameraAngle >= 140) {
                    frameCounter = 0;
                    phase = PHASE_ZOOM;
                }
                break;
            case PHASE_ZOOM:
                cameraZoom -= 163840;
                if (cameraZoom < 3276800) {
                    phase = PHASE_DONE;
                }
                break;
            case PHASE_DONE:
                // PHASE_DONE lasts until the next setup(); this case runs again on every frame in
                // it.
                ++frameCounter;
                // Indices of 6 or more mean the all-balls view, which reads every buffer as
                // already padded.
                if (ballIndex < 6) {
                    // pad the rest of the trail with the last position
                    for (int i = trailLength; i < 150; ++i) {
                        // Every point from trailLength to 149 gets the final position, with Z
                        // already clamped to 0 if it went negative, so a padded trail ends in
                        // zero-length segments.
                        ballTrails[ballIndex][i * VERTEX_STRIDE + 0] = ballX + 32768 >> 18;
                        ballTrails[ballIndex][i * VERTEX_STRIDE + 1] = ballY + 32768 >> 18;
                        ballTrails[ballIndex][i * VERTEX_STRIDE + 2] = ballZ + 32768 >> 18;
                    }

                    // Called on every DONE frame while ballIndex is below 6, not just the first.
                    GameData.setSubState(28);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Draws into a fixed 176x220 screen with the clip set to the whole area. Models come first,
     * then the trails on top, because there is no depth buffer.
     */
    public static void render(Graphics g) {
        // One trail colour per ball index 0..5.
        int[] colors = {16724753, 622079, 16720360, 16688938, 9242448, 5766114};
        // Two points at Y 221 spanning X -39..39, the width of the pitch; drawPolyline with count
        // 1 projects both points and draws one segment.
        int[] creaseLine = {-39, 221, 0, 39, 221, 0};
        g.setColor(0);
        // fillScanlines clips only the bottom edge, so the top and side limits of filled faces
        // come from this clip.
        g.setClip(0, 0, 176, 220);
        g.setColor(5674051);
        g.fillRect(0, 0, 176, 220);
        // Every draw passes the same rotation centre (0, 170) and depth offset, so models, lines
        // and discs line up.
        drawModel(g, pitchModel, 0, 0, cameraTilt, cameraAngle, 0, 170, cameraZoom);
        // Three copies of the stump model, shifted in X by -3, 0 and 3 and placed at Y 251.
        drawModel(g, stumpModel, -3, 251, cameraTilt, cameraAngle, 0, 170, cameraZoom);
        drawModel(g, stumpModel, 0, 251, cameraTilt, cameraAngle, 0, 170, cameraZoom);
        drawModel(g, stumpModel, 3, 251, cameraTilt, cameraAngle, 0, 170, cameraZoom);
        drawPolyline(g, creaseLine, 1, 16777215, cameraTilt, cameraAngle, 0, 170, cameraZoom);
        if (!trailEmpty) {
            if (ballIndex < 6) {
                // The ball position is truncated with >> 18, while trail points add 32768 first,
                // so the disc and the trail head can differ by one trail unit.
                fillDisc(g, ballX >> 18, ballY >> 18, ballZ >> 18, 4, 16711680, cameraTilt, cameraAngle, 0, 170, cameraZoom);
                // A second disc at Z 0 under the ball, in colour 0.
                fillDisc(g, ballX >> 18, ballY >> 18, 0, 4, 0, cameraTilt, cameraAngle, 0, 170, cameraZoom);
                // The polyline reads trailLength + 1 points, so it includes the head point
                // written in PHASE_FLIGHT but not yet counted.
                drawPolyline(g, ballTrails[ballIndex], trailLength, colors[ballIndex], cameraTilt, cameraAngle, 0, 170, cameraZoom);
                if (crossedStumps) {
                    // stumpCrossings keep 16.16 X and Z; shifting by 18 converts them to trail
                    // units, and Y is pinned to the stumps line at 251.
                    fillDisc(g, stumpCrossings[ballIndex][0] >> 18, 251, stumpCrossings[ballIndex][1] >> 18, 4, colors[ballIndex], cameraTilt, cameraAngle, 0, 170, cameraZoom);
                }
            } else {
                // Loops to lastBallIndex inclusive; lastBallIndex comes from the last setup() call.
                for (int i = 0; i <= lastBallIndex; ++i) {
                    // Count 149 projects 150 points: the padded buffer and the whole screenCoords
                    // scratch.
                    drawPolyline(g, ballTrails[i], 149, colors[i], cameraTilt, cameraAngle, 0, 170, cameraZoom);
                    // In this view the crossing disc is drawn for each ball without checking
                    // crossedStumps.
                    fillDisc(g, stumpCrossings[i][0] >> 18, 251, stumpCrossings[i][1] >> 18, 4, colors[i], cameraTilt, cameraAngle, 0, 170, cameraZoom);
                }
            }
        }

    }

    /**
     * Allocates the projection scratch and builds both meshes. A face record is four ints: the
     * first is skipped by drawModel, and the other three are vertex offsets already multiplied by
     * 3, so 0, 3, 6 and 9 name vertices 0 to 3.
     */
    private static void buildModels() {
        screenCoords = new int[450];
        viewCoords = new int[450];
        pitchModel = new int[28];
        // Offsets for the pitch: header at 4, vertices at 6 (4 × 3 ints), faces at 18 (2 × 4 ints)
        // and colours at 26, for 28 ints in all.
        pitchModel[0] = 4;
        pitchModel[1] = 6;
        pitchModel[2] = 18;
        pitchModel[3] = 26;
        // The pitch has 4 vertices and 2 faces; the two faces share the 0-6 diagonal.
        pitchModel[pitchModel[0] + 0] = 4;
        pitchModel[pitchModel[0] + 1] = 2;
        // The four corners of a flat rectangle at Z 0, ±39 in X and ±282 in Y.
        pitchModel[pitchModel[1] + 0 + 0] = -39;
        pitchModel[pitchModel[1] + 0 + 1] = 282;
        pitchModel[pitchModel[1] + 0 + VERTEX_STRIDE - 1] = 0;
        pitchModel[pitchModel[1] + 3 + 0] = 39;
        pitchModel[pitchModel[1] + 3 + 1] = 282;
        pitchModel[pitchModel[1] + 3 + VERTEX_STRIDE - 1] = 0;
        pitchModel[pitchModel[1] + 6 + 0] = 39;
        pitchModel[pitchModel[1] + 6 + 1] = -282;
        pitchModel[pitchModel[1] + 6 + VERTEX_STRIDE - 1] = 0;
        pitchModel[pitchModel[1] + 9 + 0] = -39;
        pitchModel[pitchModel[1] + 9 + 1] = -282;
        pitchModel[pitchModel[1] + 9 + VERTEX_STRIDE - 1] = 0;
        // Offsets 0, 6, 3 are vertices 0, 2, 1, and the next record's 0, 9, 6 are vertices 0, 3,
        // 2.
        pitchModel[pitchModel[2] + 0 + 0] = 0;
        pitchModel[pitchModel[2] + 0 + 1] = 6;
        pitchModel[pitchModel[2] + 0 + 2] = 3;
        pitchModel[pitchModel[2] + 0 + 3] = 0;
        pitchModel[pitchModel[2] + 4 + 0] = 0;
        pitchModel[pitchModel[2] + 4 + 1] = 9;
        pitchModel[pitchModel[2] + 4 + 2] = 6;
        pitchModel[pitchModel[2] + 4 + 3] = 0;
        pitchModel[pitchModel[3] + 0] = -4411260;
        pitchModel[pitchModel[3] + 1] = -4411260;
        // 80 ints: 4 offsets, 2 header ints, 24 vertex ints, 40 face ints and 10 colours.
        stumpModel = new int[80];
        stumpModel[0] = 4;
        stumpModel[1] = 6;
        stumpModel[2] = 30;
        stumpModel[3] = 70;
        // A stump has 8 vertices, the four corners of a unit square at Z 31 and again at Z 0,
        // with 10 faces that each take colour -2.
        stumpModel[stumpModel[0] + 0] = 8;
        stumpModel[stumpModel[0] + 1] = 10;
        stumpModel[stumpModel[1] + 0 + 0] = -1;
        stumpModel[stumpModel[1] + 0 + 1] = 0;
        stumpModel[stumpModel[1] + 0 + 2] = 31;
        stumpModel[stumpModel[1] + 3 + 0] = 0;
        stumpModel[stumpModel[1] + 3 + 1] = 0;
        stumpModel[stumpModel[1] + 3 + 2] = 31;
        stumpModel[stumpModel[1] + 6 + 0] = 0;
        stumpModel[stumpModel[1] + 6 + 1] = -1;
        stumpModel[stumpModel[1] + 6 + 2] = 31;
        stumpModel[stumpModel[1] + 9 + 0] = -1;
        stumpModel[stumpModel[1] + 9 + 1] = -1;
        stumpModel[stumpModel[1] + 9 + 2] = 31;
        stumpModel[stumpModel[1] + 12 + 0] = -1;
        stumpModel[stumpModel[1] + 12 + 1] = 0;
        stumpModel[stumpModel[1] + 12 + 2] = 0;
        stumpModel[stumpModel[1] + 15 + 0] = 0;
        stumpModel[stumpModel[1] + 15 + 1] = 0;
        stumpModel[stumpModel[1] + 15 + 2] = 0;
        stumpModel[stumpModel[1] + 18 + 0] = 0;
        stumpModel[stumpModel[1] + 18 + 1] = -1;
        stumpModel[stumpModel[1] + 18 + 2] = 0;
        stumpModel[stumpModel[1] + 21 + 0] = -1;
        stumpModel[stumpModel[1] + 21 + 1] = -1;
        stumpModel[stumpModel[1] + 21 + 2] = 0;
        // Divided by 3 the offsets give vertex numbers: the first two faces cover the top square
        // (0, 2, 1 and 0, 3, 2) and the other eight pair up to make the four sides, such as 0, 1,
        // 5 with 0, 5, 4; the bottom square has no face.
        stumpModel[stumpModel[2] + 0 + 0] = 0;
        stumpModel[stumpModel[2] + 0 + 1] = 6;
        stumpModel[stumpModel[2] + 0 + 2] = 3;
        stumpModel[stumpModel[2] + 0 + 3] = 0;
        stumpModel[stumpModel[2] + 4 + 0] = 0;
        stumpModel[stumpModel[2] + 4 + 1] = 9;
        stumpModel[stumpModel[2] + 4 + 2] = 6;
        stumpModel[stumpModel[2] + 4 + 3] = 0;
        stumpModel[stumpModel[2] + 8 + 0] = 0;
        stumpModel[stumpModel[2] + 8 + 1] = 0;
        stumpModel[stumpModel[2] + 8 + 2] = 3;
        stumpModel[stumpModel[2] + 8 + 3] = 15;
        stumpModel[stumpModel[2] + 12 + 0] = 0;
        stumpModel[stumpModel[2] + 12 + 1] = 0;
        stumpModel[stumpModel[2] + 12 + 2] = 15;
        stumpModel[stumpModel[2] + 12 + 3] = 12;
        stumpModel[stumpModel[2] + 16 + 0] = 0;
        stumpModel[stumpModel[2] + 16 + 1] = 3;
        stumpModel[stumpModel[2] + 16 + 2] = 6;
        stumpModel[stumpModel[2] + 16 + 3] = 18;
        stumpModel[stumpModel[2] + 20 + 0] = 0;
        stumpModel[stumpModel[2] + 20 + 1] = 3;
        stumpModel[stumpModel[2] + 20 + 2] = 18;
        stumpModel[stumpModel[2] + 20 + 3] = 15;
        stumpModel[stumpModel[2] + 24 + 0] = 0;
        stumpModel[stumpModel[2] + 24 + 1] = 6;
        stumpModel[stumpModel[2] + 24 + 2] = 9;
        stumpModel[stumpModel[2] + 24 + 3] = 21;
        stumpModel[stumpModel[2] + 28 + 0] = 0;
        stumpModel[stumpModel[2] + 28 + 1] = 6;
        stumpModel[stumpModel[2] + 28 + 2] = 21;
        stumpModel[stumpModel[2] + 28 + 3] = 18;
        stumpModel[stumpModel[2] + 32 + 0] = 0;
        stumpModel[stumpModel[2] + 32 + 1] = 9;
        stumpModel[stumpModel[2] + 32 + 2] = 0;
        stumpModel[stumpModel[2] + 32 + 3] = 12;
        stumpModel[stumpModel[2] + 36 + 0] = 0;
        stumpModel[stumpModel[2] + 36 + 1] = 9;
        stumpModel[stumpModel[2] + 36 + 2] = 12;
        stumpModel[stumpModel[2] + 36 + 3] = 21;
        stumpModel[stumpModel[3] + 0] = -2;
        stumpModel[stumpModel[3] + 1] = -2;
        stumpModel[stumpModel[3] + 2] = -2;
        stumpModel[stumpModel[3] + 3] = -2;
        stumpModel[stumpModel[3] + 4] = -2;
        stumpModel[stumpModel[3] + 5] = -2;
        stumpModel[stumpModel[3] + 6] = -2;
        stumpModel[stumpModel[3] + 7] = -2;
        stumpModel[stumpModel[3] + 8] = -2;
        stumpModel[stumpModel[3] + 9] = -2;
    }

    /**
     * Fills a triangle one scanline at a time with 16.16 edge steppers. Rows are clipped only at
     * the bottom (220); top and sides rely on the Graphics clip.
     */
    private static void fillScanlines(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        // Corners are stored as x, y pairs, x at even and y at odd indices; the scratch array is
        // shared across calls.
        int[] edges;
        (edges = edgeScratch)[0] = x1;
        edges[1] = y1;
        edges[2] = x2;
        edges[3] = y2;
        edges[4] = x3;
        edges[5] = y3;
        int minY = Integer.MAX_VALUE;
        // Starts at 0 rather than MIN_VALUE, so a triangle wholly above row 0 would get yEnd 0 and a
        // loop that never ends; drawModel's bounds tests never pass such a triangle.
        int maxY = 0;
        int leftIndex = 1;
        // Walks the y slots 1, 3 and 5; with equal tops the first such vertex is kept.
        for (int j = 1; j < 6; j += 2) {
            if (edges[j] < minY) {
                minY = edges[j];
                leftIndex = j;
            }

            if (edges[j] > maxY) {
                maxY = edges[j];
            }
        }

        // both edges start at the topmost vertex and walk around the triangle in opposite directions
        int rightIndex = leftIndex;
        int leftRows = 0;
        int rightRows = 0;
        int leftX = 0;
        int rightX = 0;
        int leftStep = 0;
        int rightStep = 0;
        int y = minY;
        int yEnd = maxY;
        // The loop stops before yEnd, so the last row drawn is 219.
        if (maxY > 220) {
            yEnd = 220;
        }

        // setColor is skipped when the colour has not changed or no row will be drawn.
        if (color != lastColor && yEnd > y) {
            g.setColor(color);
            lastColor = color;
        }

        // Each pass reloads whichever edge has run out of rows. Example: corners (0,0), (0,10),
        // (10,10) start at vertex 1; the left edge walks to (0,10) and the right edge to (10,10),
        // giving spans that grow from width 1 to width 11.
        while (y < yEnd) {
            if (leftRows == 0) {
                // The edge leaves from the vertex whose y sits at the current index, and its x is
                // the slot just before.
                int startX = edges[leftIndex - 1];
                leftIndex += 2;
                // Stepping forward from index 5 gives 7, which wraps to 1.
                if (leftIndex >= 6) {
                    leftIndex = 1;
                }

                if ((leftRows = edges[leftIndex] - y) > 0) {
                    // 16.16 change in x per row: a shift of 10 pixels over 10 rows gives 655360 /
                    // 10 = 65536, one pixel per row. A flat edge of zero rows gets step 0.
                    leftStep = (edges[leftIndex - 1] - startX << 16) / leftRows;
                } else {
                    leftStep = 0;
                }

                // A vertex below the screen caps the row count so the fill stops at row 220.
                if (edges[leftIndex] > 220) {
                    leftRows = 220 - y;
                }

                // Set after the cap above, so a capped edge keeps the slope of the full edge.
                leftX = startX << 16;
            }

            if (rightRows == 0) {
                int startX = edges[rightIndex - 1];
                rightIndex -= 2;
                // Stepping back from index 1 gives -1, which wraps to 5.
                if (rightIndex < 0) {
                    rightIndex = 5;
                }

                if ((rightRows = edges[rightIndex] - y) > 0) {
                    rightStep = (edges[rightIndex - 1] - startX << 16) / rightRows;
                } else {
                    rightStep = 0;
                }

                if (edges[rightIndex] > 220) {
                    rightRows = 220 - y;
                }

                rightX = startX << 16;
            }

            // Rows are drawn while both edges have rows left. Faces that pass the winding test put
            // the forward walk on the left, and fillRect draws nothing when the width is zero or
            // less.
            for (; leftRows > 0 && rightRows > 0; leftRows--, rightRows--) {
                g.fillRect(leftX >> 16, y, (rightX >> 16) - (leftX >> 16) + 1, 1);
                leftX += leftStep;
                rightX += rightStep;
                y++;
            }
        }

    }

    /**
     * Projects every vertex, then fills faces in stored order, with no depth sorting. offsetX and
     * offsetY move the model, (cx, cy) is the yaw centre and cz the depth offset.
     */
    private static void drawModel(Graphics g, int[] model, int offsetX, int offsetY, int tiltAngle, int camAngle, int cx, int cy, int cz) {
        int[] screen = screenCoords;
        int[] view = viewCoords;
        // Tilt sine and cosine are reduced by 8 bits, and the yaw values by 2, to keep the
        // products inside 32 bits. The cosine index is the angle plus 64, a quarter turn.
        int tiltSin = sinTable[tiltAngle & 255] >> 8;
        int tiltCos = sinTable[tiltAngle + 64 & 255] >> 8;
        int yawSin = sinTable[camAngle & 255] >> 2;
        int yawCos = sinTable[camAngle + 64 & 255] >> 2;
        int header = model[0];
        int vertexCount = model[header + 0];
        int faceCount = model[header + 1];
        // Makes the first face always call setColor, since fillDisc and drawPolyline may have
        // changed the colour without recording it.
        lastColor = -1;
        int src = model[1];
        int remaining = vertexCount;
        int dst = 0;
        while (remaining > 0) {
            int relX = model[src + 0] + offsetX - cx;
            int relY = model[src + 1] + offsetY - cy;
            // rot1 is multiplied by the tilt values again below, so it is shifted here; rot2 goes
            // straight into the divide.
            int rot1 = relX * yawSin - relY * yawCos >> 8;
            int rot2 = relX * yawCos + relY * yawSin;
            int z = model[src + 2] << 6;
            int py = rot1 * tiltCos + z * tiltSin;
            int depth = rot1 * tiltSin - z * tiltCos + cz;
            // These shifted copies are what the clip cases interpolate; the near limit 524288 >> 7
            // equals their clip depth 4096.
            view[dst + 0] = rot2 >> 7;
            view[dst + 1] = py >> 7;
            view[dst + 2] = depth >> 7;
            // Only x is marked; the y slot keeps a stale value, and every clip case below leaves
            // out the y of a marked vertex.
            if (depth < 524288) {
                screen[dst + 0] = Integer.MIN_VALUE;
            } else {
                // Perspective divide with a focal scale of 176, centred at 88, 110 on the 176x220
                // screen.
                screen[dst + 0] = rot2 * 176 / depth + 88;
                screen[dst + 1] = py * 176 / depth + 110;
            }

            remaining--;
            dst += 3;
            src += 3;
        }

        // face is incremented before each read, which skips the first int of every 4-int record.
        int face = model[2];
        int colorIndex = model[3];
        int faceIndex = 0;
        while (faceIndex < faceCount) {
            face++;
            int va = model[face + 0];
            int vb = model[face + 1];
            int vc = model[face + 2];
            // One increment plus three makes 4 ints per face.
            face += 3;
            // va, vb and vc are offsets into screen and view, not vertex numbers.
            int x1 = screen[va + 0];
            int y1 = screen[va + 1];
            int x2 = screen[vb + 0];
            int y2 = screen[vb + 1];
            int x3 = screen[vc + 0];
            int y3 = screen[vc + 1];
            if (x1 != Integer.MIN_VALUE && x2 != Integer.MIN_VALUE && x3 != Integer.MIN_VALUE) {
                // A cross product at or below 0 keeps faces of one winding, and degenerate ones
                // too. A face is dropped only when all three corners lie off the same side of the
                // 176x220 screen.
                if ((x2 - x1) * (y3 - y2) - (y2 - y1) * (x3 - x2) <= 0 && (x1 >= 0 || x2 >= 0 || x3 >= 0)
                        && (y1 >= 0 || y2 >= 0 || y3 >= 0) && (x1 <= 176 || x2 <= 176 || x3 <= 176)
                        && (y1 <= 220 || y2 <= 220 || y3 <= 220)) {
                    fillScanlines(g, x1, y1, x2, y2, x3, y3, model[colorIndex]);
                }
            } else {
                // some vertices lie behind the near plane: clip the triangle against it
                int clipMask = 0;
                // Bits 1, 2 and 4 mark corners 1, 2 and 3 as behind the near plane.
                if (x1 == Integer.MIN_VALUE) {
                    clipMask = 1;
                }

                if (x2 == Integer.MIN_VALUE) {
                    clipMask |= 2;
                }

                if (x3 == Integer.MIN_VALUE) {
                    clipMask |= 4;
                }

                // With all three corners behind, the face draws nothing; mask 0 cannot reach this
                // branch.
                if (clipMask != 7) {
                    clipScratch[0] = view[va + 0];
                    clipScratch[1] = view[va + 1];
                    clipScratch[2] = view[va + 2];
                    clipScratch[3] = view[vb + 0];
                    clipScratch[4] = view[vb + 1];
                    clipScratch[5] = view[vb + 2];
                    clipScratch[6] = view[vc + 0];
                    clipScratch[7] = view[vc + 1];
                    clipScratch[8] = view[vc + 2];
                    switch (clipMask) {
                        // Corner 1 behind: p lies on edge 1–2 and q on edge 1–3, and the quad p,
                        // 2, 3, q is split into (p, 2, 3) and (q, p, 3). The winding test on the
                        // first triangle decides both.
                        case 1: {
                            // Example: corner 1 at view depth 2048 and x 0, corner 2 at depth 8192
                            // and x 600. den1 is -6144, the cut is at x 0 + 2048 × (-600) /
                            // (-6144) = 200, and px = 200 × 176 / 4096 + 88 = 96.
                            int den1 = clipScratch[2] - clipScratch[5];
                            // Intersection with the plane at view depth 4096, projected with the
                            // same 176 scale and centre used for vertices.
                            int px = (clipScratch[0] + (4096 - clipScratch[2]) * (clipScratch[0] - clipScratch[3]) / den1) * 176 / 4096 + 88;
                            int py = (clipScratch[1] + (4096 - clipScratch[2]) * (clipScratch[1] - clipScratch[4]) / den1) * 176 / 4096 + 110;
                            if ((x2 - px) * (y3 - y2) - (y2 - py) * (x3 - x2) <= 0) {
                                int den2 = clipScratch[2] - clipScratch[8];
                                int qx = (clipScratch[0] + (4096 - clipScratch[2]) * (clipScratch[0] - clipScratch[6]) / den2) * 176 / 4096 + 88;
                                int qy = (clipScratch[1] + (4096 - clipScratch[2]) * (clipScratch[1] - clipScratch[7]) / den2) * 176 / 4096 + 110;
                                if ((px >= 0 || x2 >= 0 || x3 >= 0) && (py >= 0 || y2 >= 0 || y3 >= 0)
                                        && (px <= 176 || x2 <= 176 || x3 <= 176)
                                        && (py <= 220 || y2 <= 220 || y3 <= 220)) {
                                    fillScanlines(g, px, py, x2, y2, x3, y3, model[colorIndex]);
                                }

                                // The break leaves the switch, so only the second triangle is
                                // skipped when p, q and 3 all lie off the same side.
                                if (px < 0 && qx < 0 && x3 < 0 || py < 0 && qy < 0 && y3 < 0
                                        || px > 176 && qx > 176 && x3 > 176
                                        || py > 220 && qy > 220 && y3 > 220) {
                                    break;
                                }

                                fillScanlines(g, qx, qy, px, py, x3, y3, model[colorIndex]);
                            }
                            break;
                        }
                        // Corner 2 behind: p on edge 2–1 and q on edge 2–3, drawn as triangles (1,
                        // p, q) and (1, q, 3).
                        case 2: {
                            int den1 = clipScratch[5] - clipScratch[2];
                            int px = (clipScratch[3] + (4096 - clipScratch[5]) * (clipScratch[3] - clipScratch[0]) / den1) * 176 / 4096 + 88;
                            int py = (clipScratch[4] + (4096 - clipScratch[5]) * (clipScratch[4] - clipScratch[1]) / den1) * 176 / 4096 + 110;
                            if ((px - x1) * (y3 - py) - (py - y1) * (x3 - px) <= 0) {
                                int den2 = clipScratch[5] - clipScratch[8];
                                int qx = (clipScratch[3] + (4096 - clipScratch[5]) * (clipScratch[3] - clipScratch[6]) / den2) * 176 / 4096 + 88;
                                int qy = (clipScratch[4] + (4096 - clipScratch[5]) * (clipScratch[4] - clipScratch[7]) / den2) * 176 / 4096 + 110;
                                if ((x1 >= 0 || px >= 0 || qx >= 0) && (y1 >= 0 || py >= 0 || qy >= 0)
                                        && (x1 <= 176 || px <= 176 || qx <= 176)
                                        && (y1 <= 220 || py <= 220 || qy <= 220)) {
                                    fillScanlines(g, x1, y1, px, py, qx, qy, model[colorIndex]);
                                }

                                if (x1 < 0 && qx < 0 && x3 < 0 || y1 < 0 && qy < 0 && y3 < 0
                                        || x1 > 176 && qx > 176 && x3 > 176
                                        || y1 > 220 && qy > 220 && y3 > 220) {
                                    break;
                                }

                                fillScanlines(g, x1, y1, qx, qy, x3, y3, model[colorIndex]);
                            }
                            break;
                        }
                        // Corners 1 and 2 behind: p on edge 1–3 and q on edge 2–3 leave the one
                        // triangle (p, q, 3).
                        case 3: {
                            int den1 = clipScratch[2] - clipScratch[8];
                            int px = (clipScratch[0] + (4096 - clipScratch[2]) * (clipScratch[0] - clipScratch[6]) / den1) * 176 / 4096 + 88;
                            int py = (clipScratch[1] + (4096 - clipScratch[2]) * (clipScratch[1] - clipScratch[7]) / den1) * 176 / 4096 + 110;
                            int den2 = clipScratch[5] - clipScratch[8];
                            int qx = (clipScratch[3] + (4096 - clipScratch[5]) * (clipScratch[3] - clipScratch[6]) / den2) * 176 / 4096 + 88;
                            int qy = (clipScratch[4] + (4096 - clipScratch[5]) * (clipScratch[4] - clipScratch[7]) / den2) * 176 / 4096 + 110;
                            if ((qx - px) * (y3 - qy) - (qy - py) * (x3 - qx) <= 0
                                    && (px >= 0 || qx >= 0 || x3 >= 0) && (py >= 0 || qy >= 0 || y3 >= 0)
                                    && (px <= 176 || qx <= 176 || x3 <= 176)
                                    && (py <= 220 || qy <= 220 || y3 <= 220)) {
                                fillScanlines(g, px, py, qx, qy, x3, y3, model[colorIndex]);
                            }
                            break;
                        }
                        // Corner 3 behind: p on edge 3–2 and q on edge 3–1, drawn as triangles (1,
                        // 2, p) and (q, 1, p).
                        case 4: {
                            int den1 = clipScratch[8] - clipScratch[5];
                            int px = (clipScratch[6] + (4096 - clipScratch[8]) * (clipScratch[6] - clipScratch[3]) / den1) * 176 / 4096 + 88;
                            int py = (clipScratch[7] + (4096 - clipScratch[8]) * (clipScratch[7] - clipScratch[4]) / den1) * 176 / 4096 + 110;
                            if ((x2 - x1) * (py - y2) - (y2 - y1) * (px - x2) <= 0) {
                                int den2 = clipScratch[8] - clipScratch[2];
                                int qx = (clipScratch[6] + (4096 - clipScratch[8]) * (clipScratch[6] - clipScratch[0]) / den2) * 176 / 4096 + 88;
                                int qy = (clipScratch[7] + (4096 - clipScratch[8]) * (clipScratch[7] - clipScratch[1]) / den2) * 176 / 4096 + 110;
                                if ((x1 >= 0 || x2 >= 0 || px >= 0) && (y1 >= 0 || y2 >= 0 || py >= 0)
                                        && (x1 <= 176 || x2 <= 176 || px <= 176)
                                        && (y1 <= 220 || y2 <= 220 || py <= 220)) {
                                    fillScanlines(g, x1, y1, x2, y2, px, py, model[colorIndex]);
                                }

                                if (x1 < 0 && qx < 0 && px < 0 || y1 < 0 && qy < 0 && py < 0
                                        || x1 > 176 && qx > 176 && px > 176
                                        || y1 > 220 && qy > 220 && py > 220) {
                                    break;
                                }

                                fillScanlines(g, qx, qy, x1, y1, px, py, model[colorIndex]);
                            }
                            break;
                        }
                        // Corners 1 and 3 behind: p on edge 1–2 and q on edge 3–2 leave the
                        // triangle (p, 2, q).
                        case 5: {
                            int den1 = clipScratch[2] - clipScratch[5];
                            int px = (clipScratch[0] + (4096 - clipScratch[2]) * (clipScratch[0] - clipScratch[3]) / den1) * 176 / 4096 + 88;
                            int py = (clipScratch[1] + (4096 - clipScratch[2]) * (clipScratch[1] - clipScratch[4]) / den1) * 176 / 4096 + 110;
                            int den2 = clipScratch[8] - clipScratch[5];
                            int qx = (clipScratch[6] + (4096 - clipScratch[8]) * (clipScratch[6] - clipScratch[3]) / den2) * 176 / 4096 + 88;
                            int qy = (clipScratch[7] + (4096 - clipScratch[8]) * (clipScratch[7] - clipScratch[4]) / den2) * 176 / 4096 + 110;
                            if ((x2 - px) * (qy - y2) - (y2 - py) * (qx - x2) <= 0
                                    && (px >= 0 || x2 >= 0 || qx >= 0) && (py >= 0 || y2 >= 0 || qy >= 0)
                                    && (px <= 176 || x2 <= 176 || qx <= 176)
                                    && (py <= 220 || y2 <= 220 || qy <= 220)) {
                                fillScanlines(g, px, py, x2, y2, qx, qy, model[colorIndex]);
                            }
                            break;
                        }
                        // Corners 2 and 3 behind: p on edge 2–1 and q on edge 3–1 leave the
                        // triangle (1, p, q).
                        case 6: {
                            int den1 = clipScratch[5] - clipScratch[2];
                            int px = (clipScratch[3] + (4096 - clipScratch[5]) * (clipScratch[3] - clipScratch[0]) / den1) * 176 / 4096 + 88;
                            int py = (clipScratch[4] + (4096 - clipScratch[5]) * (clipScratch[4] - clipScratch[1]) / den1) * 176 / 4096 + 110;
                            int den2 = clipScratch[8] - clipScratch[2];
                            int qx = (clipScratch[6] + (4096 - clipScratch[8]) * (clipScratch[6] - clipScratch[0]) / den2) * 176 / 4096 + 88;
                            int qy = (clipScratch[7] + (4096 - clipScratch[8]) * (clipScratch[7] - clipScratch[1]) / den2) * 176 / 4096 + 110;
                            if ((px - x1) * (qy - py) - (py - y1) * (qx - px) <= 0
                                    && (x1 >= 0 || px >= 0 || qx >= 0) && (y1 >= 0 || py >= 0 || qy >= 0)
                                    && (x1 <= 176 || px <= 176 || qx <= 176)
                                    && (y1 <= 220 || py <= 220 || qy <= 220)) {
                                fillScanlines(g, x1, y1, px, py, qx, qy, model[colorIndex]);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            faceIndex++;
            // Colours advance with faces, one entry per face.
            colorIndex++;
        }

    }

    /**
     * Projects one point with the same transform as drawModel and draws a filled circle there;
     * nothing is drawn if the point is behind the near plane.
     */
    private static void fillDisc(Graphics g, int x, int y, int z, int diameter, int color, int tiltAngle, int camAngle, int cx, int cy, int cz) {
        int tiltSin = sinTable[tiltAngle & 255] >> 8;
        int tiltCos = sinTable[tiltAngle + 64 & 255] >> 8;
        int yawSin = sinTable[camAngle & 255] >> 2;
        int yawCos = sinTable[camAngle + 64 & 255] >> 2;
        int relX = x - cx;
        int relY = y - cy;
        int rot1 = relX * yawSin - relY * yawCos >> 8;
        int viewX = relX * yawCos + relY * yawSin;
        int scaledZ = z << 6;
        int viewY = rot1 * tiltCos + scaledZ * tiltSin;
        int depth;
        if ((depth = rot1 * tiltSin - scaledZ * tiltCos + cz) < 524288) {
            return;
        }

        int screenX = viewX * 176 / depth + 88;
        int screenY = viewY * 176 / depth + 110;
        int size;
        // The drawn size is diameter model units projected: diameter times 2^14 times 176, divided
        // by depth, so it shrinks with distance.
        if ((size = (diameter << 14) * 176 / depth) < 2) {
            // The numerator is 65536 × 176 = 11,534,336 for diameter 4, so depth 2,883,584 gives 4
            // pixels and the near limit 524288 gives 22; below 2 the size is held at 2.
            size = 2;
        }

        // Sets the colour directly and leaves lastColor unchanged.
        g.setColor(color);
        // Offsetting by half the size centres the circle on the point; 0 to 360 degrees draws it
        // whole.
        g.fillArc(screenX - size / 2, screenY - size / 2, size, size, 0, 360);
    }

    /**
     * Draws count segments through count + 1 points of pts, stride 3 in trail units. The points
     * land in screenCoords, which holds 150, so count can be at most 149.
     */
    private static void drawPolyline(Graphics g, int[] pts, int count, int color, int tiltAngle, int camAngle, int cx, int cy, int cz) {
        int tiltSin = sinTable[tiltAngle & 255] >> 8;
        int tiltCos = sinTable[tiltAngle + 64 & 255] >> 8;
        int yawSin = sinTable[camAngle & 255] >> 2;
        int yawCos = sinTable[camAngle + 64 & 255] >> 2;

        for (int idx = 0; idx < count + 1; ++idx) {
            int relX = pts[idx * 3 + 0] - cx;
            int relY = pts[idx * 3 + 1] - cy;
            int rot1 = relX * yawSin - relY * yawCos >> 8;
            int viewX = relX * yawCos + relY * yawSin;
            int z = pts[idx * 3 + 2] << 6;
            int viewY = rot1 * tiltCos + z * tiltSin;
            int depth = rot1 * tiltSin - z * tiltCos + cz;
            if (depth < 524288) {
                screenCoords[idx * 3 + 0] = Integer.MIN_VALUE;
            } else {
                screenCoords[idx * 3 + 0] = viewX * 176 / depth + 88;
                screenCoords[idx * 3 + 1] = viewY * 176 / depth + 110;
            }
        }

        // One colour for every segment of the line.
        g.setColor(color);

        for (int ci = 0; ci < count; ++ci) {
            // A segment with either end behind the near plane is dropped whole, not clipped.
            if (screenCoords[ci * 3 + 0] != Integer.MIN_VALUE && screenCoords[(ci + 1) * 3 + 0] != Integer.MIN_VALUE) {
                g.drawLine(screenCoords[ci * 3 + 0], screenCoords[ci * 3 + 1], screenCoords[(ci + 1) * 3 + 0], screenCoords[(ci + 1) * 3 + 1]);
            }
        }
    }
}
