/*
 * Runs Game.main on a background thread, finds its JFrame and Game canvas, then checks the game
 * through shared static state and private Game fields read or set by reflection. Every wait polls
 * a condition for up to five seconds. Keys are dispatched synchronously on the event thread, so
 * the game's listener has run when key returns. Under name ordering job11TileMap runs before
 * job1Start, because '1' sorts before 'S'. It builds its own TileMap and touches no game state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the real game once, as Game.main does, and drives it as the players do: key events go to
 * the canvas itself, since under Xvfb no window manager gives the window keyboard focus. The jobs
 * run in name order, each going on from the state the one before left. Obstacles fall at random,
 * so once a round has started they are parked above the field, where they never move.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Set once in startGame and shared by every job, since only one game is started.
	 */
	private static JFrame frame;
	private static Game game;
	private static int width, height;

	@BeforeClass
	public static void startGame() throws Exception {
		// Game.main runs on its own thread so the test thread stays free. Daemon status keeps it
		// from holding the JVM open after the tests finish.
		Thread main = new Thread(() -> Game.main(new String[0]));
		main.setDaemon(true);
		main.start();
		// A non-null ship is taken as the sign that the game has built its window.
		waitFor("the game window", () -> Game.ship != null);
		for (Frame f : Frame.getFrames())
			for (Component c : ((JFrame) f).getContentPane().getComponents())
				if (c instanceof Game) {
					frame = (JFrame) f;
					game = (Game) c;
				}
		// The canvas size is read once and used for every position and pixel the jobs check.
		width = game.getWidth();
		height = game.getHeight();
		// Waiting past frame 3 lets the game draw before job1 captures the screen.
		waitFor("the first frames", () -> (int) field("frameCounter") > 3);
	}

	@Test
	public void job1Start() throws Exception {
		assertEquals("Blue Alive Redemption III", frame.getTitle());
		assertEquals(game.screen, game.getSize());
		// The blue ship's x mirrors the red one's from the right edge, less a further 72.
		assertEquals(width / 7, Game.ship.getX());
		assertEquals(width - width / 7 - 72, Game.playerTwo.getX());
		assertEquals(height / 2, Game.ship.getY());
		int rocks = 0, cacti = 0, barrels = 0;
		for (Entity e : Game.entities) {
			rocks += e instanceof RockEntity ? 1 : 0;
			cacti += e instanceof CactusEntity ? 1 : 0;
			barrels += e instanceof BarrelEntity ? 1 : 0;
		}
		assertEquals(4, rocks);
		assertEquals(10, cacti);
		assertEquals(4, barrels);
		assertTrue((boolean) field("waitingForKeyPress"));

		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(game
				.getLocationOnScreen(), game.getSize()));
		// Samples single pixels inside each ship and near the bottom edge, comparing exact RGB
		// values.
		assertEquals(Color.red.getRGB(), screen.getRGB(width / 7 + 36, height / 2 + 48));
		assertEquals(Color.blue.getRGB(), screen.getRGB(width - width / 7 - 36, height / 2 + 48));
		assertEquals(Color.orange.getRGB(), screen.getRGB(width / 8 + 5, height - 5));
		assertEquals(Color.black.getRGB(), screen.getRGB(5, height - 5));
		assertEquals(Color.black.getRGB(), screen.getRGB(width - 5, height - 5));
		// Rendered text is only checked for having some white pixel in its region, so font
		// differences do not matter.
		assertTrue("control and score texts", hasWhite(screen, 0, 0, width / 8, 110));
		assertTrue("Press any key", hasWhite(screen, width / 2 - 50, height / 2 - 35, 100, 20));
	}

	@Test
	public void job2StartRound() throws Exception {
		// Kept to prove that starting a round replaces the obstacles rather than reusing them.
		Entity oldObstacle = Game.entities.get(2);
		// The key comes while the loop walks the entity list, which must not change under it.
		List<Boolean> keptDuringPass = new ArrayList<>();
		// Placed off screen so it collides with nothing. Its move types the key from inside the
		// game loop's pass, then records whether the probe is still listed.
		Entity probe = new Entity("sprites/bullet.png", -1000, -1000) {
			public void move(long delta) {
				if (keptDuringPass.isEmpty()) {
					try {
						key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
					} catch (Exception e) {
						throw new AssertionError(e);
					}
					keptDuringPass.add(Game.entities.contains(this));
				}
			}

			public void collidedWith(Entity other) {
			}
		};
		// Waits for a new frame and a little more, so the probe is added between passes.
		int frame = (int) field("frameCounter");
		waitFor("a frame", () -> (int) field("frameCounter") != frame);
		Thread.sleep(40);
		Game.entities.add(probe);
		// The round counts as started once the red ship has been given its upward speed.
		waitFor("the round starts", () -> Game.ship.dy == -200);
		assertEquals(Boolean.TRUE, keptDuringPass.get(0));
		assertFalse((boolean) field("waitingForKeyPress"));
		assertFalse("fresh obstacles", Game.entities.contains(oldObstacle));
		// Two ships plus 4 rocks, 10 cacti and 4 barrels make 20, so the probe did not survive
		// into the new list.
		assertEquals(20, Game.entities.size());
		parkObstacles();
		assertEquals(200, Game.playerTwo.dy, 0);

		double y = Game.ship.y;
		long start = System.currentTimeMillis();
		Thread.sleep(500);
		// Expected distance is 200 px/s times the measured time: 510 ms gives 102 px. The 45 px
		// margin absorbs frame timing.
		double expected = 200 * (System.currentTimeMillis() - start) / 1000.0;
		assertEquals("moves up at 200 px/s", expected, y - Game.ship.y, 45);

		// Placing ships near the top and just below 90% of the height forces each to turn around.
		Game.ship.y = 25;
		waitFor("turn at the top", () -> Game.ship.dy > 0);
		Game.playerTwo.y = height * 0.9 + 5;
		waitFor("turn near the bottom", () -> Game.playerTwo.dy < 0);
	}

	@Test
	public void job3RedPlayerShift() throws Exception {
		standStill(height / 4, height / 2);
		// Read before the shot's first move, which comes a frame after it is fired.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		waitFor("a shot", () -> shots().size() == 1);
		ShotEntity shot = shots().get(0);
		// The red shot starts 200 px right of and 20 px above the red ship, moving right at 600
		// px/s.
		assertEquals(Game.ship.getX() + 200, shot.getX());
		assertEquals(Game.ship.getY() - 20, shot.getY());
		assertEquals(600, shot.dx, 0);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(150);

		// With its shot still out, Shift flips the ship's vertical direction and fires nothing.
		Game.ship.dy = 200;
		press(KeyEvent.VK_SHIFT);
		assertEquals("once fired, Shift reverses", -200, Game.ship.dy, 0);
		assertEquals(1, shots().size());
	}

	@Test
	public void job4BluePlayerEnter() throws Exception {
		standStill(height / 4, height / 2);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		waitFor("a shot", () -> shots().stream().anyMatch(s -> s.dx < 0));
		ShotEntity shot = shots().stream().filter(s -> s.dx < 0).findFirst().get();
		// The blue shot starts 87 px left of the blue ship, moving left.
		assertEquals(Game.playerTwo.getX() - 87, shot.getX());
		assertEquals(Game.playerTwo.getY() - 20, shot.getY());
		assertEquals(-600, shot.dx, 0);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(150);

		Game.playerTwo.dy = 200;
		press(KeyEvent.VK_ENTER);
		assertEquals("once fired, Enter reverses", -200, Game.playerTwo.dy, 0);
		assertEquals(1, shots().stream().filter(s -> s.dx < 0).count());
	}

	@Test
	public void job5ShotsAndObstacles() throws Exception {
		// These shots are never added to the game. collidedWith is called directly, so the outcome
		// does not depend on the loop.
		ShotEntity right = new ShotEntity(game, "sprites/bullet.png", width / 2, height / 2, 600, 0);
		ShotEntity left = new ShotEntity(game, "sprites/bullet.png", width / 2, height / 2, -600, 0);
		Entity barrel = new BarrelEntity("sprites/barrel.png", 0, 0);
		right.collidedWith(barrel);
		left.collidedWith(barrel);
		// A barrel cuts 600 to 100 and keeps the sign.
		assertEquals("a barrel slows a shot", 100, right.dx, 0);
		assertEquals("keeping its direction", -100, left.dx, 0);
		right.collidedWith(new RockEntity("sprites/rock.png", 0, 0));
		// A rock turns 100 into -200.
		assertEquals("a rock sends it back at double speed", -200, right.dx, 0);
		left.collidedWith(new CactusEntity("sprites/cactus.png", 0, 0));
		// A cactus gives a vertical speed of 100 in either direction and leaves dx alone.
		assertEquals("a cactus sends it up or down", 100, Math.abs(left.dy), 0);
		assertEquals(-100, left.dx, 0);

		left.y = 10;
		left.dy = -100;
		// move(0) leaves the position unchanged but still applies the top and bottom turns.
		left.move(0);
		assertEquals("turn at the top", 100, left.dy, 0);
		left.y = height + 5;
		left.move(0);
		assertEquals("turn at the bottom", -100, left.dy, 0);

		// The shots of jobs 3 and 4 leave the middle field, one on each side.
		waitFor("shots removed", () -> shots().isEmpty());
		// The shot count falls back to zero once both shots are gone.
		assertEquals(0, game.shotCount);
	}

	@Test
	public void job6HitAndScore() throws Exception {
		waitFor("shots back", () -> (boolean) field("p1HasShot") && (boolean) field("p2HasShot"));
		// The red shot starts 20 px above the red ship, which puts it in the blue ship's rows 50
		// px higher.
		standStill(height / 4, height / 4 - 50);
		press(KeyEvent.VK_SHIFT);
		waitFor("red scores", () -> (int) field("p1Score") == 1);
		assertEquals(0, field("p2Score"));
		assertTrue("the shot is removed", shots().isEmpty());
		// Gives the loop time to rebuild the score texts from the new counts.
		Thread.sleep(150);
		assertEquals("Red Player Score: 1", field("messageP1Score"));
		assertEquals("Blue Player Score: 0", field("messageP2Score"));

		// Roles swap: blue now fires at the red ship 50 px above it.
		standStill(height / 4 - 100, height / 4 - 50);
		press(KeyEvent.VK_ENTER);
		waitFor("blue scores", () -> (int) field("p2Score") == 1);
		assertEquals(1, field("p1Score"));
		assertTrue(shots().isEmpty());
	}

	@Test
	public void job7ShotsComeBack() throws Exception {
		waitFor("both fired and every shot gone", () -> (boolean) field("p1HasShot")
				&& (boolean) field("p2HasShot"));
		standStill(height / 4, height / 2);
		press(KeyEvent.VK_SHIFT);
		waitFor("the shot leaves", () -> shots().isEmpty());
		Thread.sleep(250);
		// Red's shot has left the field, yet red may not fire again until blue has fired too.
		assertFalse("not back until blue has fired too", (boolean) field("p1HasShot"));
		standStill(height / 2, height / 4);
		press(KeyEvent.VK_ENTER);
		waitFor("both may fire again", () -> (boolean) field("p1HasShot")
				&& (boolean) field("p2HasShot"));
	}

	@Test
	public void job8Win() throws Exception {
		// Red wins while a shot of its own, slowed by a barrel, still flies past blue.
		Entity barrel = Game.entities.stream().filter(e -> e instanceof BarrelEntity).findFirst()
				.get();
		// The barrel is put in the red shot's path, slowing it so it is still flying when the
		// round ends.
		barrel.x = width / 2;
		barrel.y = height / 2 - 50;
		standStill(height / 2, height / 4);
		press(KeyEvent.VK_SHIFT);
		// With red at 4, notifyDeath(2) ends the match: the message names player 1 and red's score
		// resets to 0.
		setField("p1Score", 4);
		game.notifyDeath(2);
		assertEquals("PLAYER 1 HAS WON!", field("message"));
		assertEquals(0, field("p1Score"));
		assertTrue((boolean) field("waitingForKeyPress"));

		// The first key after a win does not start a round, so the slowed shot keeps flying.
		type();
		assertTrue("the first key waits", (boolean) field("waitingForKeyPress"));
		assertEquals("still flying", 1, shots().size());
		type();
		assertFalse("the second key starts", (boolean) field("waitingForKeyPress"));
		assertEquals(-200, Game.ship.dy, 0);
		// A shot lost across the round change leaves the shot count at zero, and both players may
		// fire.
		assertEquals("the lost shot is not counted", 0, game.shotCount);
		assertTrue("both may fire", (boolean) field("p1HasShot") && (boolean) field("p2HasShot"));

		parkObstacles();
		// Blue is set one hit from winning, then fires at red placed 50 px above it.
		setField("p2Score", 4);
		standStill(height / 4 - 100, height / 4 - 50);
		press(KeyEvent.VK_ENTER);
		waitFor("blue wins", () -> "PLAYER 2 HAS WON!".equals(field("message")));
		assertEquals(0, field("p1Score"));
		assertEquals(0, field("p2Score"));
	}

	@Test
	public void job11TileMap() {
		TileMap map = new TileMap();
		// blocked takes tile coordinates: border, column and row 9 are walls, with gaps at (7, 10)
		// and (4, 9).
		assertTrue("border", map.blocked(0, 5));
		assertTrue("column", map.blocked(7, 3));
		assertFalse("gap in row 10", map.blocked(7, 10));
		assertTrue("row 9", map.blocked(5, 9));
		assertFalse("cleared", map.blocked(4, 9));
		assertFalse(map.blocked(5, 5));

		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		map.paint(g);
		// Four pixels along y = 30 are sampled for the plain and darker grays that paint uses.
		assertEquals(Color.gray.getRGB(), image.getRGB(10, 30));
		assertEquals(Color.gray.darker().getRGB(), image.getRGB(0, 30));
		assertEquals(Color.darkGray.getRGB(), image.getRGB(30, 30));
		assertEquals(Color.darkGray.darker().getRGB(), image.getRGB(20, 30));
	}

	/** Types a key, then lets two frames begin, so the loop has started any round it asked for. */
	private static void type() throws Exception {
		// Two frame starts guarantee that one full pass followed the key.
		key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
		int frame = (int) field("frameCounter");
		waitFor("two frames", () -> (int) field("frameCounter") > frame + 1);
	}

	/** Holds a key for longer than a frame, then lets the next frame pass. */
	private static void press(int code) throws Exception {
		// 150 ms is meant to span at least one frame while the key is held, and another after
		// release.
		key(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(150);
		key(KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(150);
	}

	private static void key(int id, int code, char c) throws Exception {
		// The KeyEvent has no modifiers. invokeAndWait returns only after the game's listener has
		// handled it.
		EventQueue.invokeAndWait(() -> game.dispatchEvent(new KeyEvent(game, id, System
				.currentTimeMillis(), 0, code, c)));
	}

	/**
	 * Every non-ship entity, shots included, is moved far above the field.
	 */
	private static void parkObstacles() {
		for (Entity e : Game.entities)
			if (!(e instanceof ShipEntity))
				e.y = -10000;
	}

	private static void standStill(double redY, double blueY) {
		// Speeds are zeroed first, so the ships stay where they are placed.
		Game.ship.dy = 0;
		Game.playerTwo.dy = 0;
		Game.ship.y = redY;
		Game.playerTwo.y = blueY;
	}

	private static List<ShotEntity> shots() {
		List<ShotEntity> shots = new ArrayList<>();
		// toArray takes a snapshot, so the returned list is unaffected by the loop changing the
		// entities afterwards.
		for (Object e : Game.entities.toArray())
			if (e instanceof ShotEntity)
				shots.add((ShotEntity) e);
		return shots;
	}

	private static boolean hasWhite(BufferedImage image, int x, int y, int w, int h) {
		// Stops at the first exact white pixel and returns false only after scanning the whole w
		// by h box.
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (image.getRGB(i, j) == Color.white.getRGB())
					return true;
		return false;
	}

	private static Object field(String name) {
		try {
			// Reads a private Game field. Failures become AssertionError, which lambdas passed to
			// waitFor may throw.
			Field f = Game.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setField(String name, Object value) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(game, value);
	}

	private static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Polls every 20 ms and fails with the description once 5000 ms have passed.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
