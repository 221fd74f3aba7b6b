import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * An entity which represents one of the two players
 */
public class ShipEntity extends Entity {
	/** Holds the number of the player entered to the default ship constructor */
	protected int playerNumber;
	/** The game in which the ship has been created */
	private Game game;
	Dimension screen = new Dimension(Toolkit.getDefaultToolkit()
			.getScreenSize());

	/**
	 * Create a new ship to be controlled by the player
	 * 
	 * @param g
	 *            The game in which this ship is being created
	 * @param playerNumber
	 *            The number of the player
	 * @param r
	 *            The reference to the image to be displayed for this entity
	 * @param newX
	 *            The initial x location of this ship
	 * @param newY
	 *            The initial y location of this ship
	 */
	public ShipEntity(Game g, String r, int newX, int newY, int playerNumber) {
		super(r, newX, newY);
		this.playerNumber = playerNumber;
		game = g;
	}

	/**
	 * Request that this ship move based on the time it takes to pass a frame.
	 */
	public void move(long delta) {
		// Bounce off the top when moving up above y 30, nudging y by dy/1000 in the new direction.
		if ((dy < 0) && (y < 30)) {
			dy *= -1;
			y += dy / 1000;
		}
		// The bottom limit is 90 percent of the screen height, 972 at 1080.
		if ((dy > 0) && (y > screen.getHeight() - screen.getHeight() / 10)) {
			dy *= -1;
			y += dy / 1000;
		}
		// proceed with normal move
		super.move(delta);
	}

	/**
	 * Notification that this player has collided with something
	 */
	public void collidedWith(Entity other) {
		// if it's a shot, notify the game that the player
		// is dead
		if (other instanceof ShotEntity) {
			// The shot is removed and this player loses the exchange; the opponent scores in
			// notifyDeath.
			game.removeEntity(other);
			game.notifyDeath(this.playerNumber);
		}
	}
}
