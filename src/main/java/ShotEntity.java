import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The entity that represents a bullet being fired by either player.
 */
public class ShotEntity extends Entity {
	Dimension screen = new Dimension(Toolkit.getDefaultToolkit()
			.getScreenSize());

	/** The game in which the shot exists */
	private Game game;

	/**
	 * Create a new shot from one of the entities
	 * 
	 * @param g
	 *            The game in which the shot has been created
	 * @param r
	 *            The reference to the sprite representing this shot
	 * @param newX
	 *            The initial x location of the shot
	 * @param newY
	 *            The initial y location of the shot
	 * @param _dx
	 *            The initial horizontal speed of the shot
	 * @param _dy
	 *            The initial vertical speed of the shot
	 */
	public ShotEntity(Game g, String r, int newX, int newY, int _dx, int _dy) {
		super(r, newX, newY);

		game = g;
		dx = _dx;
		dy = _dy;
	}

	/**
	 * Request that this shot moved based on time elapsed
	 * 
	 * @param delta
	 *            The time that has elapsed since last move
	 */
	public void move(long delta) {
		// proceed with normal move
		super.move(delta);

		// Vertical bounce at y 15 and at the screen height; only a cactus hit gives a shot
		// vertical speed.
		if (y < 15) {
			dy = Math.abs(dy);
		}
		if (y > screen.getHeight()) {
			dy = -Math.abs(dy);
		}
		// Leaving the middle field on either side removes the shot, e.g. x below 259 or above 1631
		// at 1920 wide.
		if (x < ((screen.getWidth()) / 7) - 15) {
			game.removeEntity(this);
		}
		if (x > ((screen.getWidth() - (screen.getWidth() / 7)) - 15)) {
			game.removeEntity(this);
		}

	}

	/**
	 * Notification that this shot has collided with another entity
	 * 
	 * @param other
	 *            The other entity with which this shot has collided.
	 */
	public void collidedWith(Entity other) {
		// if we've hit a barrel, slow the shot down
		if (other instanceof BarrelEntity) {
			// Slows to 100 and keeps the direction.
			if (dx < 0) {
				dx = -100;
			} else {
				dx = 100;
			}
		}

		// if we've hit a rock, bounce the shot back at double speed
		if (other instanceof RockEntity) {
			// Reverses and doubles, so 600 becomes -1200, and again on each frame it still
			// overlaps.
			dx = dx * -2;
		}
		// if we've hit a cactus, send the shot up or down at random
		if (other instanceof CactusEntity) {
			// Ends with dy at +100 or -100 with even odds, whatever the loop count.
			int j = 0;
			do {
				int random = (int) ((Math.random() * 2) + 1);
				if (random == 2)
					dy = 100;
				else if (random == 1)
					dy = -100;
			} while (++j < 100);
		}
	}
}
