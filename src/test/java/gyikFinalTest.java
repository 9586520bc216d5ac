/*
 * Runs a Processing sketch off screen and checks how its lizard moves and how its tiled world is
 * drawn. Each test builds a fresh sketch on a 1280×800 Java2D renderer, seeds its random
 * generator, runs setup, and then steps draw() frame by frame while sending key events to
 * keyPressed and keyReleased. Assertions read either the sketch's public state (position,
 * direction, speed, tile size, object list, mirrored flag) or pixels of the drawn frame. Those
 * pixels are compared with the top-left pixel of a sprite or background image. The tests expect a
 * held arrow key to act on every frame until release is called.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

/** Drives the sketch headless, as PApplet's animation loop does: setup() once, then draw() per frame. */
class gyikFinalTest {

  gyikFinal app;
  /**
   * Centre of the 1280×800 frame, where the world origin and the lizard's starting point are
   * drawn.
   */
  int cx = 640, cy = 400;

  @BeforeEach
  void start() {
    app = new gyikFinal();
    app.sketchPath();
    app.width = 1280;
    app.height = 800;
    PGraphicsJava2D screen = new PGraphicsJava2D();
    screen.setParent(app);
    // As a non-primary renderer it draws into its own image instead of a window, and assigning it
    // to app.g sends every drawing call and every app.get read to it.
    screen.setPrimary(false);
    screen.setSize(app.width, app.height);
    app.g = screen;
    // A fixed seed places the objects the same way in every run, which the pixel checks at fixed
    // points rely on.
    app.randomSeed(1);
    // setup draws too, so it is bracketed by beginDraw and endDraw like each frame.
    app.g.beginDraw();
    app.setup();
    app.g.endDraw();
  }

  void frames(int n) {
    // Each draw is bracketed so the finished frame is in the pixels that app.get reads.
    for (int i = 0; i < n; i++) {
      app.g.beginDraw();
      app.draw();
      app.g.endDraw();
    }
  }

  void press(char key) {
    app.key = key;
    app.keyCode = 0;
    app.keyPressed();
  }

  void hold(int keyCode) {
    // Arrow keys arrive as CODED, with the arrow itself in keyCode.
    app.key = PApplet.CODED;
    app.keyCode = keyCode;
    app.keyPressed();
  }

  void release(int keyCode) {
    app.key = PApplet.CODED;
    app.keyCode = keyCode;
    app.keyReleased();
  }

  int colourOf(String file) {
    // Only the pixel at (0, 0) of the file is used as the colour to look for on screen.
    return app.loadImage(file).get(0, 0);
  }

  void putSnake(float x, float y, float dir, float speed) {
    // Sets the state directly, without input or friction, so a move starts from exact numbers.
    app.snake.position.set(x, y);
    app.snake.dir = dir;
    app.snake.speed = speed;
  }

  @Test
  void startShowsTheBackgroundTheFifteenObjectsAndTheLizardAtTheCentre() {
    frames(1);
    assertEquals(15, app.spaceObjects.size());
    assertEquals(new PVector(0, 0), app.snake.position);
    // At the starting zoom a tile is 640×400, so this region is exactly the centre tile.
    PImage tile = app.get(cx - 320, cy - 200, 640, 400);
    for (String file : new String[] {"cactus1.png", "cactus2.png", "cactus3.png", "rock1.png", "rock2.png", "skull.png", "gyik2.png"}) {
      int colour = colourOf(file);
      assertTrue(Arrays.stream(tile.pixels).anyMatch(p -> p == colour), file);
    }
    // With seed 1, the point 150 px above the centre shows plain background, and the point 40 px
    // right of it shows the lizard.
    assertEquals(app.spaceBackground.get(5, 5), app.get(cx, cy - 150));
    assertEquals(colourOf("gyik2.png"), app.get(cx + 40, cy));
  }

  @Test
  void objectsLowerOnTheTileAreDrawnOverHigherOnes() {
    app.spaceObjects.clear();
    // rock ground line 27.5, cactus 47.25: the cactus is drawn last although it is listed first.
    app.spaceObjects.add(app.new SpaceImage(app.loadImage("cactus1.png"), 0, 0, 0.75f, 126, 0));
    // The ground lines are y plus half of 126 or 110 times the scale: 126×0.75/2 = 47.25,
    // 110×0.5/2 = 27.5, and −40 + 47.25 = 7.25.
    app.spaceObjects.add(app.new SpaceImage(app.loadImage("rock1.png"), 0, 0, 0.5f, 110, 0));
    // The lizard moves 200 px right so it does not cover the overlap at the centre.
    putSnake(200, 0, 0, 0);
    frames(1);
    assertEquals(colourOf("cactus1.png"), app.get(cx, cy));
    app.spaceObjects.clear();
    // cactus ground line 7.25, rock 27.5: now the rock covers the overlap.
    app.spaceObjects.add(app.new SpaceImage(app.loadImage("cactus1.png"), 0, -40, 0.75f, 126, 0));
    app.spaceObjects.add(app.new SpaceImage(app.loadImage("rock1.png"), 0, 0, 0.5f, 110, 0));
    frames(1);
    assertEquals(colourOf("rock1.png"), app.get(cx, cy - 10));
    assertEquals(colourOf("cactus1.png"), app.get(cx, cy - 60));
  }

  @Test
  void arrowsDriveTurnAndReverseTheLizardWhichWigglesAsItTravels() {
    hold(PApplet.UP);
    frames(20);
    assertTrue(app.snake.position.x > 20);
    assertEquals(0, app.snake.position.y);
    release(PApplet.UP);
    float speed = app.snake.speed;
    frames(1);
    assertEquals(speed * 0.9f, app.snake.speed, 1e-5);

    hold(PApplet.LEFT);
    frames(1);
    // One frame of Left turns by −dDirZoom[1], so two frames of Right then give −d + 2d = +d.
    assertEquals(-app.dDirZoom[1], app.snake.dir, 1e-6);
    release(PApplet.LEFT);
    hold(PApplet.RIGHT);
    frames(2);
    assertEquals(app.dDirZoom[1], app.snake.dir, 1e-6);
    release(PApplet.RIGHT);

    press('3');
    hold(PApplet.DOWN);
    frames(20);
    assertTrue(app.snake.position.x < 0);
    // Reverse is held at half the top speed before friction takes its tenth.
    assertEquals(-app.snake.maxSpeed * 0.5f * 0.9f, app.snake.speed, 1e-5);

    app.spaceObjects.clear();
    putSnake(0, 0, 0, 0);
    frames(1);
    int[] still = app.get(cx - 60, cy - 30, 120, 60).pixels;
    // Only distTraveled changes here, by 10π, yet the body drawn in the 120×60 box must change.
    app.snake.distTraveled += 10 * PApplet.PI;
    frames(1);
    assertFalse(Arrays.equals(still, app.get(cx - 60, cy - 30, 120, 60).pixels));
  }

  @Test
  void keysOneTwoThreeRebuildTheWorldAtThatZoom() {
    char[] keys = {'1', '3', '2'};
    // '2' comes last, so the tiling check below runs at the starting zoom.
    float[] tiles = {1280, 1280 / 3.0f, 640};
    float[] topSpeeds = {30, 10, 20};
    for (int z = 0; z < 3; z++) {
      // Moving the lizard off the origin first makes the reset to (0, 0) visible.
      putSnake(100, 50, 1, 3);
      press(keys[z]);
      frames(1);
      assertEquals(tiles[z], app.w, 1e-3);
      assertEquals(topSpeeds[z], app.snake.maxSpeed);
      assertEquals(new PVector(0, 0), app.snake.position);
      assertEquals(15, app.spaceObjects.size());
    }
    // At zoom 1/2 the tile below and to the right, a quarter of it on screen, is the centre tile.
    for (int dy = -190; dy < 0; dy += 20) {
      // Offsets start 10 px inside the tile corner and stay negative, so no sample falls on a
      // border.
      for (int dx = -310; dx < 0; dx += 20) {
        assertEquals(app.get(cx + dx, cy + dy), app.get(cx + 640 + dx, cy + 400 + dy));
      }
    }
  }

  @Test
  void rTogglesTheDarkTileBorders() {
    press('r');
    frames(1);
    // With 640 px tiles centred on x = 640, column 320 is a tile edge.
    for (int y = 0; y < 800; y += 50) {
      assertEquals(0, app.brightness(app.get(320, y)));
    }
    press('r');
    frames(1);
    for (int y = 0; y < 800; y += 50) {
      assertNotEquals(0, app.brightness(app.get(320, y)));
    }
  }

  @Test
  void torusWrapsEveryEdgeToTheOppositeOne() {
    press('t');
    // A step of 5 from w/2 − 1 reaches w/2 + 4, which wraps by −w to −w/2 + 4.
    putSnake(app.w / 2 - 1, 50, 0, 5);
    frames(1);
    assertEquals(-app.w / 2 + 4, app.snake.position.x, 1e-3);
    assertEquals(50, app.snake.position.y, 1e-3);
    // Direction −π/2 moves toward −y, so the step reaches −h/2 − 4 and wraps to h/2 − 4.
    putSnake(0, -app.h / 2 + 1, -PApplet.HALF_PI, 5);
    frames(1);
    assertEquals(app.h / 2 - 4, app.snake.position.y, 1e-3);
  }

  @Test
  void kleinBottleAndMoebiusStripReflectTheLizardAtASide() {
    for (char mode : new char[] {'k', 'm'}) {
      press(mode);
      // Reset so the assertion sees the flag set by this crossing, not one left from the previous
      // mode.
      app.mirrored = false;
      putSnake(app.w / 2 - 1, 50, 0.3f, 5);
      frames(1);
      assertTrue(app.snake.position.x < 0);
      assertEquals(-50 - 5 * PApplet.sin(0.3f), app.snake.position.y, 1e-3);
      assertEquals(-0.3f, app.snake.dir, 1e-6);
      assertTrue(app.mirrored);
      // While mirrored, Left turns the other way.
      hold(PApplet.LEFT);
      frames(1);
      release(PApplet.LEFT);
      // The change is positive, the opposite of the −dDirZoom[1] that one Left frame gives when
      // not mirrored.
      assertEquals(-0.3f + 3 * app.dDirZoom[1], app.snake.dir, 1e-5);
    }
  }

  @Test
  void reversingThroughASideSeamComesOutOnTheFarSide() {
    press('k');
    putSnake(-app.w / 2 + 1, 50, 0.3f, -5);
    frames(6);
    // At most 5 px per frame over six frames is 30 px, so x past w/2 − 30 is only reachable
    // through the left seam.
    assertTrue(app.snake.position.x > app.w / 2 - 30);
    assertTrue(app.mirrored);
    assertEquals(-0.3f, app.snake.dir, 1e-6);
    assertTrue(app.snake.speed < 0);
  }

  @Test
  void kleinBottleDrawsOddColumnsUpsideDown() {
    press('k');
    frames(1);
    int w = Math.round(app.w);
    for (int dy = -180; dy <= 180; dy += 20) {
      for (int dx = 10; dx <= 310; dx += 20) {
        // Row cy + dy mirrors to cy − dy − 1 because the flip line lies between rows cy − 1 and
        // cy, and dx from 10 to 310 keeps both points in their tiles' right halves.
        assertEquals(app.get(cx + dx, cy - dy - 1), app.get(cx - w + dx, cy + dy));
      }
    }
  }

  @Test
  void moebiusStripRefusesMovesAndTurnsPastTheTopAndBottom() {
    press('m');
    frames(1);
    // Tiles 400 px high around y = 400 leave y = 100 and y = 700 outside the strip.
    assertEquals(0, app.brightness(app.get(cx, 100)));
    assertEquals(0, app.brightness(app.get(cx, 700)));

    float top = -app.h / 2;
    putSnake(0, top + 30, -0.3f, 10);
    frames(1);
    // The move across the top is refused: y stays put and speed turns from 10 to −5.
    assertEquals(top + 30, app.snake.position.y);
    assertEquals(-5, app.snake.speed, 1e-5);
    frames(1);
    assertTrue(app.snake.position.y > top + 30);

    putSnake(0, top + 15, 0, 0);
    hold(PApplet.LEFT);
    frames(1);
    release(PApplet.LEFT);
    hold(PApplet.RIGHT);
    frames(1);
    release(PApplet.RIGHT);
    assertEquals(0, app.snake.dir);

    // Switched on with the body across the top edge, the lizard is moved inside and drives on.
    press('k');
    // 'k' leaves Möbius mode first, so the following 'm' switches into it anew.
    putSnake(0, top + 5, 0, 0);
    press('m');
    hold(PApplet.UP);
    frames(5);
    assertTrue(app.snake.position.x > 0);
  }

  @Test
  void aBodyAcrossASideIsDrawnOnTheOppositeSideReflectedOffTheTorus() {
    app.spaceObjects.clear();
    int lizard = colourOf("gyik2.png");
    int sand = app.spaceBackground.get(5, 5);
    int left = cx - 320 + 10;
    // At 20 px from the right edge the body reaches past it, so part of it shows 10 px inside the
    // left edge.
    putSnake(app.w / 2 - 20, 50, 0, 0);
    frames(1);
    assertEquals(lizard, app.get(left, cy + 50));
    assertEquals(sand, app.get(left, cy - 50));
    press('k');
    frames(1);
    assertEquals(sand, app.get(left, cy + 50));
    assertEquals(lizard, app.get(left, cy - 50));
  }

  @Test
  void speedIsClampedToTheTopSpeedForwardAndHalfOfItBackward() {
    app.snake.changeSpeed(1000);
    assertEquals(app.snake.maxSpeed, app.snake.speed);
    app.snake.changeSpeed(-1000);
    assertEquals(-app.snake.maxSpeed * 0.5f, app.snake.speed);
  }

  @Test
  void polarAndCartesianVectorsConvertThereAndBack() {
    PVector polar = app.cartesianToPolar(new PVector(0, 2));
    assertEquals(2, polar.x, 1e-6);
    assertEquals(PApplet.HALF_PI, polar.y, 1e-6);
    // (−3, −4) is in the third quadrant, radius 5, so the round trip checks the angle there.
    PVector back = app.polarToCartesian(app.cartesianToPolar(new PVector(-3, -4)));
    assertEquals(-3, back.x, 1e-4);
    assertEquals(-4, back.y, 1e-4);
  }
}
