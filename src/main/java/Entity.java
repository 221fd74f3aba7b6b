/*
 * Loads a sprite from the classpath and keeps a position and a speed in pixels per second, moving
 * the entity by the milliseconds that have passed and checking overlap against other entities
 * using rectangles the size of each sprite. Position is held in doubles, so steps smaller than a
 * pixel build up across frames. Drawing, the getters and collision tests all truncate it to int.
 * Subclasses supply the response to a collision.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * An entity is anything that appears in the game: it has a sprite, a position and a speed, and is
 * told when it collides with another entity.
 */
public abstract class Entity {
	/** The current x location of this entity */
	protected double x;
	/** The current y location of this entity */
	protected double y;
	/** The current horizontal speed of this entity (pixels/sec) */
	protected double dx;
	/** The current vertical speed of this entity (pixels/sec) */
	protected double dy;
	/** The sprite that represents this entity */
	private Image image;

	/**
	 * Construct an entity based on a sprite image and a location.
	 * 
	 * @param ref
	 *            The classpath reference to the image to be displayed for this entity
	 * @param newX
	 *            The initial x location of this entity
	 * @param newY
	 *            The initial y location of this entity
	 */
	public Entity(String ref, int newX, int newY) {
		// A sprite missing from the classpath ends the program, as a missing sound does.
		URL url = getClass().getClassLoader().getResource(ref);
		// getResource returns null when nothing on the classpath matches ref, and the program then
		// exits with status 0 after printing the name.
		if (url == null) {
			System.out.println("Failed to load: " + ref);
			System.exit(0);
		}
		try {
			image = ImageIO.read(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		x = newX;
		y = newY;
	}

	/**
	 * Request that this entity move itself based on a certain amount of time passing.
	 * 
	 * @param delta
	 *            The amount of time that has passed in milliseconds
	 */
	public void move(long delta) {
		// Milliseconds times pixels per second, over 1000: with delta 20 and dx 600 the entity
		// moves 12 px. The sum is done in double, so no fraction is lost.
		x += (delta * dx) / 1000;
		y += (delta * dy) / 1000;
	}

	/**
	 * Set the vertical speed of this entity
	 * 
	 * @param dy
	 *            The vertical speed of this entity (pixels/sec)
	 */
	public void setVerticalMovement(double dy) {
		this.dy = dy;
	}

	/**
	 * Draw this entity to the graphics context provided
	 * 
	 * @param g
	 *            The graphics context on which to draw
	 */
	public void draw(Graphics g) {
		// The null observer means drawing does not wait for or track image loading.
		g.drawImage(image, (int) x, (int) y, null);
	}

	/**
	 * @return The x location of this entity
	 */
	public int getX() {
		// The cast truncates toward zero, so x of 12.9 reports 12 and x of -0.5 reports 0.
		return (int) x;
	}

	/**
	 * @return The y location of this entity
	 */
	public int getY() {
		return (int) y;
	}

	/**
	 * Check if this entity collides with another, that is, if their sprites' rectangles overlap.
	 * 
	 * @param other
	 *            The other entity to check collision against
	 * @return True if the entities collide with each other
	 */
	public boolean collidesWith(Entity other) {
		// Both rectangles use truncated positions and the sprites' pixel sizes.
		// Rectangle.intersects needs a shared area, so sprites whose edges only touch do not
		// collide.
		Rectangle me = new Rectangle((int) x, (int) y, image.getWidth(null),
				image.getHeight(null));
		Rectangle him = new Rectangle((int) other.x, (int) other.y,
				other.image.getWidth(null), other.image.getHeight(null));
		return me.intersects(him);
	}

	/**
	 * Notification that this entity collided with another.
	 * 
	 * @param other
	 *            The entity with which this entity collided.
	 */
	public abstract void collidedWith(Entity other);
}
