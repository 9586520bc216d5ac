/*
 * Runs a full-screen Processing sketch in which an arrow-steered sprite crawls over a desert tile
 * whose edges are glued as a torus, a Klein bottle or a Moebius strip, with copies of the tile
 * drawn around it so the gluing shows. Each frame, draw reads the held-key flags to change the
 * Snake's speed and heading. drawSpace then paints the background, scenery and Snake into the
 * central tile in ground order, grabs that tile and stamps it over a grid of neighbours. Finally
 * Snake.run advances and wraps the position. The flags toroidal, moebioidal and mirrored are
 * shared by drawing, motion and input, and initialize must run before the first draw because it
 * builds the zoom tables, tile size, scenery and Snake that all other code reads.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

/**
 * Holds all global state; the inner classes read its fields, such as w, h, zoomFactor and the mode
 * flags, directly.
 */
public class gyikFinal extends PApplet {

//==================================================================
// APPLICATION VARIABLES
//==================================================================

float w, h, lw, rw, f, c;
/**
 * Fraction of the screen the tile takes in each direction, copied from zoomFactorList[zoomState];
 * every size, image resizes included, is multiplied by it.
 */
float zoomFactor;
/**
 * Index 0, 1 or 2 into the per-zoom tables; keys 1 to 3 set it before initialize rereads it.
 */
int zoomState;
float[] zoomFactorList;
/**
 * Turn step, speed step and speed ceiling per frame, each indexed by zoomState; smaller tiles get
 * faster turning and a lower speed ceiling.
 */
float[] dDirZoom;
float[] dSpeedZoom;
float[] maxSpeedZoom;

/**
 * Screen position of the tile centre; scenery and Snake positions are stored relative to it.
 */
PVector center;

PImage spaceBackground;

ArrayList<SpaceObject> spaceObjects;

Snake snake;

/**
 * Set by keyPressed and cleared by keyReleased, so keyboardControl acts once per frame while a key
 * is held, whatever the system key-repeat rate.
 */
boolean upKeyPressed;
boolean downKeyPressed;
boolean leftKeyPressed;
boolean rightKeyPressed;

boolean showGrid;

/**
 * True for the torus, where every seam crossing is a plain wrap.
 */
boolean toroidal;

/**
 * Flips at each horizontal seam crossing of the Snake; read only when toroidal is false, where it
 * picks the mirrored image and swaps the turn keys.
 */
boolean mirrored;
/**
 * With toroidal false, true gives the Moebius strip, whose top and bottom edges are walls; false
 * gives the Klein bottle, whose vertical seam is a plain wrap.
 */
boolean moebioidal;

int mode;




//==================================================================
// SETUP
//==================================================================

public void setup() {
  // HSB with a range of 1.0 per channel, so fill(0) and stroke(0) give black; the CENTER modes let
  // rect and image be drawn around the origin after each translate.
  colorMode(HSB, 1.0f);
  rectMode(CENTER);
  imageMode(CENTER);
  noStroke();
  noFill();
  
  // Starts as a torus; initialize leaves these two flags alone, so a zoom change keeps the current
  // gluing.
  toroidal = true;
  moebioidal = false;
  
  zoomState = 1;
  initialize();
}

/**
 * Input is applied before drawing and motion after it, so each frame shows the Snake where the
 * previous run left it.
 */
public void draw() {
  
  //==================================================================
  // CALL DRAW FUNCTIONS
  //==================================================================
  
  keyboardControl();
  drawSpace();
  snake.run();
  
}




//==================================================================
// INITIALIZATION
//==================================================================

public void initialize() {
  
  // Reset with the scene on every zoom change, so the Snake restarts unmirrored at the tile
  // centre.
  showGrid = false;
  mirrored = false;
  
  dDirZoom = new float[3];
  dDirZoom[0] = PI/100;
  dDirZoom[1] = 2*PI/100;
  dDirZoom[2] = 4*PI/100;
  
  dSpeedZoom = new float[3];
  dSpeedZoom[0] = 0.5f;
  dSpeedZoom[1] = 0.25f;
  dSpeedZoom[2] = 0.8f;
  
  maxSpeedZoom = new float[3];
  maxSpeedZoom[0] = 30.0f;
  maxSpeedZoom[1] = 20.0f;
  maxSpeedZoom[2] = 10.0f;
  
  zoomFactorList = new float[3];
  zoomFactorList[0] = 1.0f;
  zoomFactorList[1] = 1.0f/2.0f;
  zoomFactorList[2] = 1.0f/3.0f;
  zoomFactor = zoomFactorList[zoomState];
  
  center = new PVector(width*0.5f, height*0.5f);
  
  // Tile bounds in screen pixels; on a 1920x1080 screen at zoomState 1, w = 960 and h = 540, so lw
  // = 480, rw = 1440, c = 270 and f = 810.
  w = width*zoomFactor;
  h = height*zoomFactor;  
  rw = center.x+w*0.5f;
  lw = center.x-w*0.5f;
  c = center.y-h*0.5f;
  f = center.y+h*0.5f;

  
  spaceBackground = loadImage("sivatag.jpg");
  // The background fills exactly one tile; ceil keeps it from falling a pixel short of a
  // fractional size.
  spaceBackground.resize(ceil(w), ceil(h));
  
  addSpaceObjects();
  
  // The Snake constructor reads zoomState and zoomFactor, so it must be built after they are set.
  snake = new Snake(0.0f, 0.0f);
  
  upKeyPressed = false;
  downKeyPressed = false;
  leftKeyPressed = false;
  rightKeyPressed = false;
}

//==================================================================
// SPACE FUNCTIONS
//==================================================================

public void drawSpace() {
  
  // Background, scenery and Snake are drawn only once, inside the central tile; every other tile
  // comes from the grab below.
  image(spaceBackground, center.x, center.y);
  
  displaySpaceObjectsInOrder(center);
  
  // With n = ceil(1/zoomFactor), i and j run from -n/2 to n/2 in integer division: at zoomState 1
  // n is 2, giving a 3x3 grid, and at zoomState 0 n is 1, giving only the centre tile.
  PImage scene = get(ceil(center.x-w*0.5f),ceil(center.y-h*0.5f),ceil(w),ceil(h));
  for (int i = -(ceil(1/zoomFactor))/2; i < ((ceil(1/zoomFactor))/2+1); i++) {
    for (int j = -(ceil(1/zoomFactor))/2; j < (ceil(1/zoomFactor))/2+1; j++) {
      // In the Moebius mode the rows above and below lie beyond the closed edges, so they are
      // painted black instead of copied.
      if (j != 0 && moebioidal && !toroidal) {
        PVector translation = new PVector(i * w, j * h);
        pushMatrix();
        translate(center.x + translation.x, center.y + translation.y);
        fill(0);
        stroke(0);
        rect(0, 0, w, h); 
        noStroke();
        popMatrix();
      } else {
        PVector translation = new PVector(i * w, j * h);
        pushMatrix();
        translate(center.x + translation.x, center.y + translation.y);
        // Outside the torus each odd column sits across a reflecting seam, so its copy is flipped
        // vertically about its centre; even columns have crossed two seams and are upright again.
        if (abs(i)%2 != 0 && !toroidal) {
          scale(1.0f, -1.0f); 
        }
        // The tile at (0, 0) stamps the grab onto itself, which also adds the grid outline there
        // when showGrid is on.
        image(scene, 0, 0);
        if (showGrid) {
          noFill();
          stroke(0);
          rect(0, 0, w, h);
          noStroke();
        }
        popMatrix();
      }
    }
  }
}

/**
 * Draws every object plus the Snake from smallest ground y to largest, so things lower on screen
 * overlap those behind them. It repeatedly finds and removes the minimum from a working list,
 * which with the 15 scenery images and the Snake makes 16 picks.
 */
public void displaySpaceObjectsInOrder(PVector translation) {
  ArrayList<SpaceObject> spaceObjectsToDraw = new ArrayList<SpaceObject>();
  // A working copy is used so the removals leave spaceObjects intact.
  spaceObjectsToDraw.addAll(spaceObjects);
  spaceObjectsToDraw.add(snake);
  int drawSize = spaceObjectsToDraw.size();
  for (int n = 0; n < drawSize; n++) {
    int minIndex = -1;
    float minVal = h;
    for (int k = 0; k < spaceObjectsToDraw.size(); k++) {
      if (spaceObjectsToDraw.get(k).getGroundY() < minVal) {
        minIndex = k;
        minVal = spaceObjectsToDraw.get(k).getGroundY();
      }
    }
    // translation is the tile centre, which turns each relative position into screen coordinates.
    spaceObjectsToDraw.get(minIndex).display(translation);
    spaceObjectsToDraw.remove(minIndex);
  }
}

/**
 * Each object gets its own loadImage because SpaceImage resizes the image it receives in place, so
 * a shared image would shrink again for every object. x and y are offsets from the tile centre,
 * and the fifth argument is the foot line in unscaled pixels below the image centre.
 */
public void addSpaceObjects() {
  spaceObjects = new ArrayList<SpaceObject>();
  
  // Space image format:
  // (image, x, y, scale, groundYAbsoluteVersion, rotation)
  
  for (int i = 0; i < 4; i++){
    spaceObjects.add(new SpaceImage(
      loadImage("cactus1.png"),
      w*random(-0.45f, 0.45f),
      h*random(-0.3f, 0.3f),
      random(0.7f, 0.8f),
      126,
      0.0f));
  }
  
  for (int i = 0; i < 2; i++){
    spaceObjects.add(new SpaceImage(
      loadImage("cactus2.png"),
      w*random(-0.45f, 0.45f),
      h*random(-0.3f, 0.3f),
      random(0.3f, 0.4f),
      100,
      0.0f));
  }
  
  for (int i = 0; i < 1; i++){
    spaceObjects.add(new SpaceImage(
      loadImage("skull.png"),
      w*random(-0.45f, 0.45f),
      h*random(-0.3f, 0.3f),
      random(0.8f, 0.9f),
      30,
      0.0f));
  }


  // Rocks of this kind may sit up to 0.45h from the centre vertically; the others stay within
  // 0.3h.
  for (int i = 0; i < 4; i++){
    spaceObjects.add(new SpaceImage(
      loadImage("rock1.png"),
      w*random(-0.45f, 0.45f),
      h*random(-0.45f, 0.45f),
      random(0.4f, 0.5f),
      110,
      0.0f));
  }
  
  for (int i = 0; i < 1; i++){
    spaceObjects.add(new SpaceImage(
      loadImage("rock2.png"),
      w*random(-0.45f, 0.45f),
      h*random(-0.3f, 0.3f),
      random(0.8f, 0.9f),
      80,
      0.0f));
  }

  for (int i = 0; i < 3; i++){
    spaceObjects.add(new SpaceImage(
      loadImage("cactus3.png"),
      w*random(-0.45f, 0.45f),
      h*random(-0.3f, 0.3f),
      random(0.3f, 0.5f),
      50,
      0.0f));
  }
}




//==================================================================
// SPACEOBJECTS
//==================================================================

interface SpaceObject {
  
  /**
   * The y, relative to the tile centre, where the object meets the ground; it is the sort key for
   * drawing.
   */
  public float getGroundY();
  public PVector getPosition();
  /**
   * translation is the screen position of the tile centre, added to the object's relative
   * position.
   */
  public void display(PVector translation);
  
}

/**
 * Player sprite kept inside the tile, relative to its centre; run moves it and wraps it across the
 * seams, and display draws it as a rippling row of pieceWidth-wide columns that are each wrapped
 * and reflected on their own, so a body straddling a seam appears on both sides.
 */
class Snake implements SpaceObject {
  
  PImage img;
  PImage mirroredimg;
  
  PVector position;
  float speed;
  float dir;
  float maxSpeed;
  /**
   * Sum of speed over frames in which the Snake moved; it shifts the ripple phase in display, so
   * the wave advances with motion.
   */
  float distTraveled;
  float pieceWidth;
  float innerZoom;
  
  Snake(float x, float y) {
    position = new PVector(x, y);
    
    img = loadImage("gyik2.png");
    mirroredimg = loadImage("gyik2mirrored.png");
    speed = 0;
    dir = 0;
    maxSpeed = maxSpeedZoom[zoomState];
    distTraveled = 0;
    pieceWidth = 1.0f;
    // Extra scale on top of zoomFactor; at zoomState 1 the images are drawn at 0.5 * 0.65 = 0.325
    // of their file size.
    innerZoom = 0.65f;
    
    img.resize(
      parseInt(img.width*zoomFactor*innerZoom),
      parseInt(img.height*zoomFactor*innerZoom));
    mirroredimg.resize(
      parseInt(mirroredimg.width*zoomFactor*innerZoom),
      parseInt(mirroredimg.height*zoomFactor*innerZoom));
    
  }
  
  /**
   * The horizontal step is applied and wrapped before the vertical one, because a reflecting
   * crossing must negate dvec.y before it is used. Speed decays by 0.9 per moved frame, so 20
   * falls to about 7 after ten frames without input.
   */
  public void run() {
    PVector dvec = new PVector(speed*cos(dir), speed*sin(dir));
    // In the Moebius mode the step is taken only if all four corners of the moved body stay
    // between the walls; otherwise the Snake stays put and bounces, so speed 4 becomes -2, then 1,
    // while still blocked.
    if (moebioidal) {
      if (checkCornersForMoving(dvec)) {
        position.x += dvec.x;
        // Wrapping sideways toggles the mirrored view. In the non-toroidal modes it also reflects
        // y, heading and the vertical step, so the surface acts as a Klein bottle, or as a Moebius
        // strip when vertical passage is blocked.
        if (position.x < -w*0.5f) {
          position.x += w;
          mirrored = !mirrored;
          if (!toroidal) {
            position.y *= -1;
            // Reflecting in the x axis negates the heading, forward or reversing alike. For
            // example, PI/4 becomes -PI/4.
            dir = -dir;
            dvec.y = -dvec.y;
          }
        }
        if (w*0.5f < position.x) {
          position.x -= w;
          mirrored = !mirrored;
          if (!toroidal) {
            position.y *= -1;
            dir = -dir;
            dvec.y = -dvec.y;
          }
        }
        position.y += dvec.y;
        // The vertical seam is a plain wrap; in the Moebius mode the centre, being the mean of the
        // checked corners, never reaches it.
        if (position.y < -h*0.5f) {
          position.y += h;
        }
        if (h*0.5f < position.y) {
          position.y -= h;
        }
        distTraveled += speed;
        speed *= 0.9f;
      } else {
        speed *= -0.5f;
      }
    } else {
      // Torus and Klein bottle have no walls, so the step is always taken.
      position.x += dvec.x;
      if (position.x < -w*0.5f) {
        position.x += w;
        mirrored = !mirrored;
        if (!toroidal) {
          position.y *= -1;
          dir = -dir;
          dvec.y = -dvec.y;
        }
      }
      if (w*0.5f < position.x) {
        position.x -= w;
        mirrored = !mirrored;
        if (!toroidal) {
          position.y *= -1;
          dir = -dir;
          dvec.y = -dvec.y;
        }
      }
      position.y += dvec.y;
      if (position.y < -h*0.5f) {
        position.y += h;
      }
      if (h*0.5f < position.y) {
        position.y -= h;
      }
      distTraveled += speed;
      speed *= 0.9f;
    }
  }
  
  public void changeSpeed(float dSpeed) {
    // Reverse is capped at half the forward limit; at zoomState 1 the range is -10 to 20.
    speed = constrain(speed + dSpeed, -maxSpeed*0.5f, maxSpeed);
  }
  
  public void changeDir(float dDir) {
    // In the Moebius mode a turn is refused outright if the rotated body would cross a wall.
    if (moebioidal) {
      if (checkCornersForTurning(dDir)) {
        dir += dDir;
      }
    } else {
      dir += dDir;
    }
  }
  
  /**
   * Corners of an image-sized rectangle centred on position and turned to dir + dDir: alpha is
   * half the length along the heading and beta half the height at right angles, listed in order
   * around the rectangle. img.width/2 is integer division, so an odd size loses half a pixel.
   */
  public ArrayList<PVector> calculateCornersTurning(float dDir) {
    ArrayList<PVector> cornerList = new ArrayList<PVector>();
    PVector alpha = new PVector(
      img.width/2*cos(dir + dDir), 
      img.width/2*sin(dir + dDir));
    PVector beta = new PVector(
      img.height/2*cos(dir + dDir + PI/2),
      img.height/2*sin(dir + dDir + PI/2));
    cornerList.add(new PVector(position.x - alpha.x - beta.x, position.y - alpha.y - beta.y));
    cornerList.add(new PVector(position.x + alpha.x - beta.x, position.y + alpha.y - beta.y));
    cornerList.add(new PVector(position.x + alpha.x + beta.x, position.y + alpha.y + beta.y));
    cornerList.add(new PVector(position.x - alpha.x + beta.x, position.y - alpha.y + beta.y));
    return cornerList;
  }
  
  /**
   * Same rectangle at the current heading, shifted by the pending step dvec, so a move can be
   * tested before it is made.
   */
  public ArrayList<PVector> calculateCornersMoving(PVector dvec) {
    ArrayList<PVector> cornerList = new ArrayList<PVector>();
    PVector alpha = new PVector(
      img.width/2*cos(dir), 
      img.width/2*sin(dir));
    PVector beta = new PVector(
      img.height/2*cos(dir + PI/2),
      img.height/2*sin(dir + PI/2));
    cornerList.add(new PVector(dvec.x + position.x - alpha.x - beta.x, dvec.y + position.y - alpha.y - beta.y));
    cornerList.add(new PVector(dvec.x + position.x + alpha.x - beta.x, dvec.y + position.y + alpha.y - beta.y));
    cornerList.add(new PVector(dvec.x + position.x + alpha.x + beta.x, dvec.y + position.y + alpha.y + beta.y));
    cornerList.add(new PVector(dvec.x + position.x - alpha.x + beta.x, dvec.y + position.y - alpha.y + beta.y));
    return cornerList;
  }
  
  /**
   * Only y is tested because the left and right edges wrap in every mode; a corner exactly on a
   * wall still passes.
   */
  public boolean checkCornersForTurning(float dDir) {
    ArrayList<PVector> cornerList = calculateCornersTurning(dDir);
    boolean okToGo = true;
    for (int i = 0; i < 4; i++) {
      if (cornerList.get(i).y < -h/2 || h/2 < cornerList.get(i).y) {
        okToGo = false;
      }
    }
    return okToGo;
  }
  
  public boolean checkCornersForMoving(PVector dvec) {
    ArrayList<PVector> cornerList = calculateCornersMoving(dvec);
    boolean okToGo = true;
    for (int i = 0; i < 4; i++) {
      if (cornerList.get(i).y < -h/2 || h/2 < cornerList.get(i).y) {
        okToGo = false;
      }
    }
    return okToGo;
  }
  
  public float getGroundY() {
    return position.y;
  }
  
  public PVector getPosition() {
    return position;
  }
  
  /**
   * Places each pieceWidth-wide column on a cosine wave of amplitude 3 across the body, then
   * rotates that offset by dir around position. For a 100-pixel image, column 0 starts at local x
   * = -50 with lateral offset 3cos(distTraveled/10).
   */
  public void display(PVector translation) {
    
    for (int i = 0; i < img.width; i += pieceWidth) {
      PVector local = new PVector(i - img.width*0.5f, 3.0f*cos(i/10.0f+distTraveled/10));
      // The standard 2D rotation by dir, matching rotate(dir) applied to the strip below.
      PVector rotatedLocal = new PVector(local.x*cos(dir) - local.y*sin(dir), local.y*cos(dir) + local.x*sin(dir));
      
      boolean localmirroring = false;
      
      // A column past a side edge is drawn at the opposite edge; outside the torus that edge
      // reflects, so the column is marked for mirroring.
      if (position.x + rotatedLocal.x < -w*0.5f) {
        rotatedLocal.x += w;
        if (!toroidal) {
          localmirroring = true;
        }
      }
      if (w*0.5f < position.x + rotatedLocal.x) {
        rotatedLocal.x -= w;
        if (!toroidal) {
          localmirroring = true;
        }
      }
      
      if (position.y + rotatedLocal.y < -h*0.5f) {
        rotatedLocal.y += h;
      }
      if (h*0.5f < position.y + rotatedLocal.y) {
        rotatedLocal.y -= h;
      }
      
      pushMatrix();
      // A reflected column goes to the y-negated spot across the seam. Turning by PI - dir and
      // flipping horizontally equals turning by -dir and flipping vertically, the reflection in
      // the x axis. flipImage changes only the fresh strip from get, so img stays as loaded.
      if (localmirroring && !toroidal) {
        translate(
          translation.x + position.x + rotatedLocal.x,
          translation.y - position.y - rotatedLocal.y);
        rotate(PI - dir);
        if (mirrored) {
          image(flipImage(mirroredimg.get(i, 0, parseInt(pieceWidth), mirroredimg.height), true, false), 0, 0);
        } else {
          image(flipImage(img.get(i, 0, parseInt(pieceWidth), img.height), true, false), 0, 0);
        }
      } else if (mirrored && !toroidal) {
        // A mirrored Snake that has not crossed a seam is drawn normally, only with the other
        // image.
        translate(
          translation.x + position.x + rotatedLocal.x,
          translation.y + position.y + rotatedLocal.y);
        rotate(dir);
        image(mirroredimg.get(i, 0, parseInt(pieceWidth), mirroredimg.height), 0, 0);
      } else {
        translate(
          translation.x + position.x + rotatedLocal.x,
          translation.y + position.y + rotatedLocal.y);
        rotate(dir);
        image(img.get(i, 0, parseInt(pieceWidth), img.height), 0, 0);
      }
      popMatrix();
    }
    
  }
  
}


class SpaceImage implements SpaceObject {
  
  PImage img;
  PVector position;
  float groundY;
  float groundYAbs;
  float rotation;
  float innerZoom;
  
  SpaceImage(PImage image, float x, float y, float zoom, float groundYAbsValue, float rotationValue) {
    img = image;
    position = new PVector(x, y);
    groundYAbs = groundYAbsValue;
    rotation = rotationValue;
    innerZoom = zoom;
    
    // Resizes the passed image in place; parseInt truncates to whole pixels.
    img.resize(parseInt(img.width*zoomFactor*innerZoom),parseInt(img.height*zoomFactor*innerZoom));
    // For cactus1 at zoomState 1 with innerZoom 0.75, the foot line sits 126 * 0.5 * 0.75 = 47.25
    // pixels below the centre.
    groundY = position.y+groundYAbs*zoomFactor*innerZoom;
  }

  public float getGroundY() {
    return groundY;
  }
  
  public PVector getPosition() {
    return position;
  }
  
  public void display(PVector translation) {
    image(img, translation.x+position.x, translation.y+position.y);
  }
  
}




//==================================================================
// CLASSES END HERE
//==================================================================


//==================================================================
// INPUT HANDLING
//==================================================================

// Listener function for different arrowkey-inputs

public void keyboardControl() {
  // Outside the torus at zoomState 1, speed and turn steps are tripled, so forward gains 0.75 per
  // frame instead of 0.25.
  if (upKeyPressed) {
    if (!toroidal && zoomState == 1) {
      snake.changeSpeed(dSpeedZoom[zoomState]*3);
    } else {
      snake.changeSpeed(dSpeedZoom[zoomState]);
    }
  }
  if (downKeyPressed) {
    if (!toroidal && zoomState == 1) {
      snake.changeSpeed(-dSpeedZoom[zoomState]*3);
    } else {
      snake.changeSpeed(-dSpeedZoom[zoomState]);
      
    }
  }
  if (leftKeyPressed) {
    // Left lowers dir, which turns counterclockwise on screen since y points down; while mirrored
    // outside the torus the signs swap.
    if (!toroidal) {
      if (zoomState == 1) {
        if (mirrored) {
          snake.changeDir(dDirZoom[zoomState]*3);
        } else {
          snake.changeDir(-dDirZoom[zoomState]*3);
        }
      } else {
        if (mirrored) {
          snake.changeDir(dDirZoom[zoomState]);
        } else {
          snake.changeDir(-dDirZoom[zoomState]);
        }
      }
    } else {
      snake.changeDir(-dDirZoom[zoomState]);
    }
  }
  if (rightKeyPressed) {
    if (!toroidal) {
      if (zoomState == 1) {
        if (mirrored) {
          snake.changeDir(-dDirZoom[zoomState]*3);
        } else {
          snake.changeDir(dDirZoom[zoomState]*3);
        }
      } else {
        if (mirrored) {
          snake.changeDir(-dDirZoom[zoomState]);
        } else {
          snake.changeDir(dDirZoom[zoomState]);
        }
      }
    } else {
      snake.changeDir(dDirZoom[zoomState]);
    }
  }
}

public void keyReleased() {
  // Clears only the released arrow's flag; other held arrows keep acting.
  if (keyCode == UP) {
     upKeyPressed = false;
  }
  if (keyCode == DOWN) {
     downKeyPressed = false;
  }
  if (keyCode == LEFT) {
     leftKeyPressed = false;
  }
  if (keyCode == RIGHT) {
     rightKeyPressed = false;
  }
}

public void keyPressed() {
  if (keyCode == UP) {
     upKeyPressed = true;
  }
  if (keyCode == DOWN) {
     downKeyPressed = true;
  }
  if (keyCode == LEFT) {
     leftKeyPressed = true;
  }
  if (keyCode == RIGHT) {
     rightKeyPressed = true;
  }
  // Zoom keys rebuild the scene through initialize, with new random scenery and a new Snake at the
  // centre, while the gluing mode is kept.
  if (key == '1') {
    zoomState = 0;
    initialize();
  }
  if (key == '2') {
    zoomState = 1;
    initialize();
  }
  if (key == '3') {
    zoomState = 2;
    initialize();
  }
  if (key == 'r') {
    showGrid = !showGrid;
  }
  // k selects the Klein bottle, m the Moebius strip and t the torus; only m moves the body, since
  // it alone adds walls.
  if (key == 'k') {
    toroidal = false;
    moebioidal = false;
  }
  if (key == 'm') {
    toroidal = false;
    moebioidal = true;
    // The top and bottom are closed now, so a body sticking out past them is moved back inside,
    // with a pixel to spare against rounding. Otherwise every move and turn check would fail.
    float above = 0, below = 0;
    for (PVector corner : snake.calculateCornersTurning(0)) {
      above = min(above, corner.y + h/2);
      below = max(below, corner.y - h/2);
    }
    // A corner 12 pixels above the top gives above = -12 and below = 0, so y grows by 12 + 1 = 13.
    snake.position.y -= above + below + Math.signum(above + below);
  }
  
  if (key == 't') {
    toroidal = true;
    moebioidal = false;
  }
}




//==================================================================
// MATH
//==================================================================

public PVector polarToCartesian(PVector polarVec) {
  // polarVec holds (radius, angle); (2, PI/2) gives about (0, 2).
  return new PVector(polarVec.x*cos(polarVec.y), polarVec.x*sin(polarVec.y));
}

public PVector cartesianToPolar(PVector cartesianVec) {
  // Returns (length, heading), the angle taken from dir, so it inverts polarToCartesian up to a
  // multiple of 2PI.
  return new PVector(sqrt(sq(cartesianVec.x)+sq(cartesianVec.y)),dir(cartesianVec.x, cartesianVec.y));
}

/**
 * Returns the heading angle of (x, y), in the range [-PI/2, 3PI/2). For example, dir(1, 0) = 0 and
 * dir(0, 1) = PI/2. atan2 takes its arguments as (y, x), so the swapped order here is offset by
 * the PI/2 term.
 */
public float dir(float x, float y) {
  return PI-(atan2(x,y)+PI/2);
}




//==================================================================
// GRAPHICS
//==================================================================

// flip imported image by x and/or y axis
public PImage flipImage(PImage image, boolean hFlip, boolean vFlip) {
  // Works on the passed image in place and returns it; each pass reads from the copy taken first,
  // so it never reads pixels it has already overwritten. Pixels are row-major, at i + j*width.
  image.loadPixels();
  int[] imagePixels = new int[image.pixels.length];
  arrayCopy(image.pixels, imagePixels);
  if (vFlip) {
    for (int i = 0; i < image.width; i++) {
      for (int j = 0; j < image.height; j++) {
        image.pixels[i+j*image.width] = imagePixels[i + (image.height-1-j)*image.width];
      }
    }
  }
  if (hFlip) {
    for (int i = 0; i < image.width; i++) {
      for (int j = 0; j < image.height; j++) {
        image.pixels[i+j*image.width] = imagePixels[image.width-1-i + j*image.width];
      }
    }
  }
  image.updatePixels();
  return image;
}  




// ============================================================================
// "EXPORT" CODE
// ============================================================================



public void settings() {
    // The sketch fills the whole display, so tile sizes follow the screen size.
    size(displayWidth, displayHeight);
  
}

static public void main(String[] passedArgs) {
    // Starts in present mode with a black surround and no stop button; any passed arguments are
    // appended after the sketch name.
    String[] appletArgs = new String[] { "--present", "--window-color=#000000", "--hide-stop", "gyikFinal" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
