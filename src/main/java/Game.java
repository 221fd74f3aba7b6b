import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Screen-sized canvas that owns the entity lists and runs the game loop on the thread that
 * constructs it.
 */
public class Game extends Canvas {

	private static final long serialVersionUID = 1L;

	/** The strategy that allows us to use accelerate page flipping */
	private BufferStrategy strategy;

	/**
	 * True if the game is waiting for the player to press any key
	 */
	private boolean waitingForKeyPress = true;
	/** True once a typed key has asked the game loop to start a new round */
	private boolean startRequested = false;
	/** True if the shift key is currently pressed */
	private boolean shiftPressed = false;
	/** True if the enter key is currently pressed */
	private boolean enterPressed = false;
	/** True while the player may still fire a shot */
	private boolean p1HasShot = true;
	/**
	 * Each player fires once per round; both flags come back only after both have fired and every
	 * shot is gone.
	 */
	private boolean p2HasShot = true;
	/** Holds the current amount of shots on screen */
	public int shotCount = 0;
	/** Holds the current shooting speed */
	private int firingSpeed;
	/** Holds the current player scores */
	private int p1Score = 0;
	private int p2Score = 0;
	/**
	 * Variables for preventing super-fast character movement when shift/enter
	 * are pressed.
	 */
	private long lastSwap = 0, swapInterval = 250;
	/** Holds the time for a music repeat */
	private static int musicTimer = 1;
	/** Holds the amount of frames the game has been running */
	private static int frameCounter = 0;
	/** True if the game is currently "running" */
	private boolean gameRunning = true;
	/** The list of all the entities that exist in our game */
	static ArrayList<Entity> entities = new ArrayList<Entity>();
	/** The list of entities that need to be removed from the game */
	static ArrayList<Entity> removeEntities = new ArrayList<Entity>();

	/** The entity representing the players cowboy 1 */
	public static Entity ship;
	/** The entity representing the players cowboy 2 */
	public static Entity playerTwo;
	/** The entity representing the cacti */
	public static Entity cactus;
	/** The entity representing the rock */
	public static Entity rock;
	/** The entity representing the barrel */
	public static Entity barrel;
	/** The message displayed in the middle of the screen */
	private String message = "";
	/** The message for player one controls to be displayed on the left */
	private String messageP1C = "Red Player Button: Shift";
	/** The message for player two controls to be displayed on the right */
	private String messageP2C = "Blue Player Button: Enter";
	/** The message display player one's score */
	private String messageP1Score = "";
	/** The message display player two's score */
	private String messageP2Score = "";

	Dimension screen = new Dimension(Toolkit.getDefaultToolkit()
			.getScreenSize());

	/**
	 * Horizontal range used for random obstacle positions.
	 */
	int maxX = (int) (screen.getWidth()
			- screen.getWidth() / 5.0 - 70.0);
	int minX = ((int) screen.getWidth() / 5);
	/**
	 * Example at 1920 wide: minX 384, maxX 1466, rangeX 1083, so a random x falls in 384 to 1466
	 * inclusive.
	 */
	int rangeX = maxX - minX + 1;

	/** Vertical range used for random obstacle positions */
	int maxY = (int) screen.getHeight();
	int minY = -300;
	/**
	 * Spans from 300 above the top edge to the bottom edge; at 1080 high rangeY is 1381 and y
	 * falls in -300 to 1080, so some obstacles start off screen.
	 */
	int rangeY = maxY - minY + 1;

	/**
	 * Enters gameLoop at the end, so this constructor does not return while gameRunning stays
	 * true. The players stand still until the first typed key calls startGame.
	 */
	public Game() {
		// create a frame to contain our game
		JFrame container = new JFrame("Blue Alive Redemption III");

		// get hold the content of the frame and set up the resolution of the
		// game
		JPanel panel = (JPanel) container.getContentPane();
		panel.setPreferredSize(screen);
		// Null layout so the canvas keeps the bounds set below.
		panel.setLayout(null);

		// setup our canvas size and put it into the content of the frame
		setBounds(0, 0, (int) screen.getWidth(), (int) screen.getHeight());
		panel.add(this);

		// Tell AWT not to bother repainting our canvas since we're
		// going to do that our self in accelerated mode
		setIgnoreRepaint(true);

		// finally make the window visible
		container.pack();
		container.setResizable(false);
		container.setVisible(true);

		// add a listener to respond to the user closing the window. If they
		// do we'd like to exit the game
		container.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// add a key input system (defined below) to our canvas
		// so we can respond to key pressed
		addKeyListener(new KeyInputHandler());

		// request the focus so key events come to us
		requestFocus();

		// Must come after setVisible, because AWT refuses a buffer strategy on a component that is
		// not yet displayable.
		createBufferStrategy(2);
		strategy = getBufferStrategy();

		// initialise the entities in our game so there's something
		// to see at startup
		initEntities();

		// start the game loop
		gameLoop();
	}

	/**
	 * Initialise the starting state of the entities (cowboys and obstacles).
	 * Each entity will be added to the list of entities in the game.
	 */
	private void initEntities() {
		// create player one on the left side of the screen
		ship = new ShipEntity(this, "sprites/cowboy1.png", (int) screen
				.getWidth() / 7, (int) screen.getHeight() / 2, 1);
		// Player one starts at a seventh of the width, 274 at 1920; player two mirrors it less 72,
		// at 1574.
		entities.add(ship);
		// create the player character two
		playerTwo = new ShipEntity(this, "sprites/cowboy2.png",
				(int) screen.getWidth() - (int) screen.getWidth() / 7
						- 72, (int) screen.getHeight() / 2, 2);
		entities.add(playerTwo);

		// Create 4 random rock obstacles and add them
		for (int i = 0; i < 4; i++) {
			// Generate random number between min and max values
			int randomX = (int) (Math.random() * rangeX) + minX;
			// Generate random number between min and max values
			int randomY = (int) (Math.random() * rangeY) + minY;
			rock = new RockEntity("sprites/rock.png", randomX, randomY);
			entities.add(rock);

		}

		// create 10 cactus objects and add them
		for (int i = 0; i < 10; i++) {
			// Generate random number between min and max values
			int randomX = (int) (Math.random() * rangeX) + minX;
			// Generate random number between min and max values
			int randomY = (int) (Math.random() * rangeY) + minY;
			cactus = new CactusEntity("sprites/cactus.png", randomX, randomY);
			entities.add(cactus);
		}

		// Create 4 random barrel obstacles and add them
		for (int i = 0; i < 4; i++) {
			// Generate random number between min and max values
			int randomX = (int) (Math.random() * rangeX) + minX;
			// Generate random number between min and max values
			int randomY = (int) (Math.random() * rangeY) + minY;
			barrel = new BarrelEntity("sprites/barrel.png", randomX, randomY);
			entities.add(barrel);
		}
	}

	/**
	 * Marks an entity for removal at the end of the current frame
	 */
	public void removeEntity(Entity entity) {
		// Counting shots lets gameLoop tell when every shot of the round is gone.
		if (entity instanceof ShotEntity)
			shotCount--;
		// Removal is deferred so the loops in gameLoop keep valid indices; the list is purged
		// after the collision pass.
		removeEntities.add(entity);
	}

	/**
	 * Notification that the player has died. The other player scores a point.
	 */
	public void notifyDeath(int p) {
		// p is the player who was hit, so the other one scores. Five points wins, and both scores
		// go back to 0 before the win message.
		if (p == 1) {
			playSound("ding.wav");
			p2Score++;

			if (p2Score == 5) {
				p1Score = 0;
				p2Score = 0;
				notifyWin(2);
			}
		} else if (p == 2) {
			playSound("ding.wav");
			p1Score++;

			if (p1Score == 5) {
				p1Score = 0;
				p2Score = 0;
				notifyWin(1);
			}
		}
	}

	/**
	 * Notification that the player has won the game
	 */
	public void notifyWin(int p) {
		if (p == 1)
			message = "PLAYER 1 HAS WON!";
		else if (p == 2)
			message = "PLAYER 2 HAS WON!";

		// The loop keeps running and drawing; only keyTyped ends this wait and asks for a fresh
		// round.
		waitingForKeyPress = true;
	}

	/**
	 * The main game loop. This loop is running during all game play as is
	 * responsible for the following activities: - Working out the speed of the
	 * game loop to update moves - Moving the game entities - Drawing the screen
	 * contents (entities, text) - Updating game events - Checking Input
	 */
	public void gameLoop() {
		/**
		 * Holds the time of previous iteration which is used to decide how
		 * much to move each entity
		 */
		long lastLoopTime = System.currentTimeMillis();
		// keep loop running until the game ends
		while (gameRunning) {
			// A typed key only asks for a new round; it starts here, so the entity list is never
			// cleared while this loop walks it.
			if (startRequested) {
				startRequested = false;
				startGame();
			}
			// Count the frames since the start of the game.
			frameCounter++;
			/*
			 * Checks to see if it is time to play the music again.
			 */
			if (musicTimer == frameCounter) {
				// Plays on frame 1, and playSound sets the next play 3050 frames later.
				playSound("wildwestmusic.wav");
			}
			// work out how long its been since the last update, this will be
			// used to calculate how far the entities should move this loop
			long delta = System.currentTimeMillis() - lastLoopTime;
			// delta is in milliseconds; with the 100 ms sleep below it is usually a little over
			// 100.
			lastLoopTime = System.currentTimeMillis();

			// Get hold of a graphics context for the accelerated surface and
			// blank it out
			Graphics2D g = (Graphics2D) strategy.getDrawGraphics();
			g.setColor(Color.orange);
			g.fillRect(0, 0, (int) screen.getWidth(), (int) screen.getHeight());
			g.setColor(Color.black);
			// Black bars an eighth of the width at each side, 240 px at 1920; the text is centred
			// on x = 100 inside the left bar.
			g.fillRect((int) screen.getWidth()
					- (int) screen.getWidth() / 8, 0,
					(int) screen.getWidth() / 8, (int) screen.getHeight());
			g.fillRect(0, 0, (int) screen.getWidth() / 8,
					(int) screen.getHeight());
			g.setColor(Color.white);
			g.drawString(messageP1C, 100 - (g.getFontMetrics().stringWidth(
					messageP1C) / 2), 20);
			g.drawString(messageP2C, 100 - (g.getFontMetrics().stringWidth(
					messageP2C) / 2), 40);
			messageP1Score = "Red Player Score: "
					+ Integer.toString(p1Score);
			messageP2Score = "Blue Player Score: "
					+ Integer.toString(p2Score);
			g.drawString(messageP1Score, 100 - (g.getFontMetrics()
					.stringWidth(messageP1Score) / 2), 80);
			g.drawString(messageP2Score, 100 - (g.getFontMetrics()
					.stringWidth(messageP2Score) / 2), 100);

			/*
			 * Resets p1HasShot and p2HasShot once both players have shot and
			 * all shots have been removed.
			 */
			if (p1HasShot == false && p2HasShot == false && shotCount <= 0) {
				// Set back to 0 so a count that went below zero does not carry into the next
				// round.
				shotCount = 0;
				p1HasShot = true;
				p2HasShot = true;
			}
			// cycle round asking each entity to move itself
			for (int i = 0; i < entities.size(); i++) {
				Entity entity = entities.get(i);

				entity.move(delta);
			}

			// cycle round drawing all the entities we have in the game
			for (int i = 0; i < entities.size(); i++) {
				Entity entity = entities.get(i);

				entity.draw(g);
			}

			// brute force collisions, compare every entity against
			// every other entity. If any of them collide notify
			// both entities that the collision has occured
			for (int i = 0; i < entities.size(); i++) {
				// Starting at i + 1 tests each pair once; both sides are told, and the hit repeats
				// on every frame the two still overlap.
				for (int j = i + 1; j < entities.size(); j++) {
					Entity me = entities.get(i);
					Entity him = entities.get(j);

					if (me.collidesWith(him)) {
						me.collidedWith(him);
						him.collidedWith(me);
					}
				}
			}
			// remove any entity that has been marked for clear up
			entities.removeAll(removeEntities);
			// Entities removed here were already drawn this frame and vanish from the next one.
			removeEntities.clear();

			// if a game event is waiting for a key press it means
			// no key has been pressed. Draw in some information telling
			// the user what to do
			if (waitingForKeyPress) {
				// Drawn after the entities so the message sits on top of them.
				g.setColor(Color.white);
				g.drawString(message, ((int) screen.getWidth() - g
						.getFontMetrics().stringWidth(message)) / 2, (int) screen
						.getHeight() / 2);
				g.drawString("Press any key", ((int) screen.getWidth() - g
						.getFontMetrics().stringWidth("Press any key")) / 2,
						(int) screen.getHeight() / 2 - 20);
			}

			// finally, we've completed drawing so clear up the graphics
			// and flip the buffer over
			g.dispose();
			strategy.show();

			// The speed of which the shot will be fired.
			firingSpeed = 600;

			/*
			 * P1 has two possible actions: if already shot, reverse the
			 * cowboy's direction, if haven't shot yet, then shoot once.
			 */
			if (shiftPressed
					&& !p1HasShot
					&& (System.currentTimeMillis() - lastSwap) > swapInterval) {
				// lastSwap is shared, so a swap by either player also holds off the other's swap
				// for 250 ms.
				lastSwap = System.currentTimeMillis();
				// Once player one has fired, Shift only reverses the vertical direction.
				ship.dy *= -1;
			} else if (shiftPressed && p1HasShot) {
				// The shot spawns 200 px right of and 20 px above the player's position and
				// travels right at 600.
				ShotEntity shot = new ShotEntity(this, "sprites/bullet.png",
						ship.getX() + 200, ship.getY() - 20, firingSpeed, 0);
				entities.add(shot);
				p1HasShot = false;
				shotCount++;
				// Cleared so the same press does not also count as a swap on the next frame.
				shiftPressed = false;
			}

			/*
			 * P2 has two possible actions: if already shot, reverse the
			 * cowboy's direction, if haven't shot yet, then shoot once.
			 */
			if (enterPressed
					&& !p2HasShot
					&& (System.currentTimeMillis() - lastSwap) > swapInterval) {
				lastSwap = System.currentTimeMillis();
				playerTwo.dy *= -1;

			} else if (enterPressed && p2HasShot) {
				// Mirror of player one: 87 px left of the player, travelling left at -600.
				ShotEntity shot = new ShotEntity(this, "sprites/bullet.png",
						playerTwo.getX() - 87,
						playerTwo.getY() - 20, -(firingSpeed), 0);
				entities.add(shot);
				p2HasShot = false;
				shotCount++;
				enterPressed = false;
			}
			try {
				// A fixed 100 ms pause holds the loop near ten frames a second; an interrupt is
				// ignored.
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Starts a new game - resetting the game objects to the initial
	 * state (ready for playing)
	 */
	private void startGame() {
		// clear out any existing entities and intialise a new set
		entities.clear();
		// initEntities makes new ship and playerTwo objects, so they can be set moving only after
		// this call.
		initEntities();

		// blank out any keyboard settings that might exist
		shiftPressed = false;
		enterPressed = false;
		// Every shot went with the old entities, so both players may fire again.
		shotCount = 0;
		p1HasShot = true;
		p2HasShot = true;
		// Player one starts moving up and player two down, both at speed 200.
		ship.setVerticalMovement(-200);
		playerTwo.setVerticalMovement(200);
	}

	/**
	 * A class to handle keyboard input from the user. The class handles both
	 * dynamic input during game play, i.e. the shift and enter buttons, and
	 * more static type input (i.e. press any key to continue)
	 */
	private class KeyInputHandler extends KeyAdapter {
		// The number of key presses we've had while waiting for an "any key"
		// press
		private int pressCount = 1;

		/**
		 * Notification from AWT that a key has been pressed. Note that a key
		 * being pressed is equal to being pushed down but *NOT* released. Thats
		 * where keyTyped() comes in.
		 * 
		 * @param e
		 *            The details of the key that was pressed
		 */
		public void keyPressed(KeyEvent e) {
			// if we're waiting for an "any key" typed then we don't
			// want to do anything with just a "press"
			if (waitingForKeyPress) {
				// Presses are ignored while waiting, so only a typed key ends the wait.
				return;
			}

			if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
				shiftPressed = true;
			}

			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				enterPressed = true;
			}
		}

		/**
		 * Notification from AWT that a key has been released.
		 * 
		 * @param e
		 *            The details of the key that was released
		 */
		public void keyReleased(KeyEvent e) {
			// if we're waiting for an "any key" typed then we don't
			// want to do anything with just a "released"
			if (waitingForKeyPress) {
				return;
			}

			if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
				shiftPressed = false;
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				enterPressed = false;
			}
		}

		/**
		 * Notification from AWT that a key has been typed. Note that typing a
		 * key means to both press and then release it.
		 * 
		 * @param e
		 *            The details of the key that was typed.
		 */
		public void keyTyped(KeyEvent e) {
			// if we're waiting for a "any key" type then
			// check if we've recieved any recently. We may
			// have had a keyType() event from the user releasing
			// the shoot or move keys, hence the use of the "pressCount"
			// counter.
			if (waitingForKeyPress) {
				// pressCount is 1 only for the first wait; it is 0 after a round starts, so the
				// next wait skips one typed key and starts on the second.
				if (pressCount == 1) {
					// since we've now recieved our key typed
					// event we can mark it as such and have
					// the game loop start our new game
					waitingForKeyPress = false;
					startRequested = true;
					pressCount = 0;
				} else {
					pressCount++;
				}
			}

			// if we hit escape, then quit the game
			if (e.getKeyChar() == 27) {
				// Key char 27 is Escape; it exits whether or not the game is waiting.
				System.exit(0);
			}
		}
	}

	/**
	 * Plays a given reference of sound.
	 * 
	 * @param ref
	 *            The reference of the desired sound to play.
	 **/
	public static synchronized void playSound(final String ref) {
		// schedule the next repeat of the music
		if (ref.equals("wildwestmusic.wav"))
			musicTimer = frameCounter + 3050;
		// Each sound plays on its own new thread, so the game loop never waits on audio loading.
		new Thread(new Runnable() {
			public void run() {
				try {
					Clip clip = AudioSystem.getClip();
					URL url = this.getClass().getClassLoader()
							.getResource("sounds/" + ref);
					// A file missing from sounds/ on the classpath ends the whole program.
					if (url == null) {
						System.out.println("Failed to load: " + ref);
						System.exit(0);
					}
					AudioInputStream inputStream = AudioSystem
							.getAudioInputStream(url);
					clip.open(inputStream);
					inputStream.close();
					// Close the clip once it has played, so finished sounds free their lines.
					clip.addLineListener(new LineListener() {
						public void update(LineEvent event) {
							if (event.getType() == LineEvent.Type.STOP)
								event.getLine().close();
						}
					});
					clip.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Entry point for the game
	 */
	public static void main(String[] args) {
		new Game();
	}
}
