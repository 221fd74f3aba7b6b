/*
 * Obstacle entity that ignores its own collisions; a shot that hits it turns up or down at random.
 */
import java.awt.Dimension;
import java.awt.Toolkit;

public class CactusEntity extends Entity {
	Dimension screen = new Dimension(Toolkit.getDefaultToolkit()
			.getScreenSize());

	public CactusEntity(String r, int newX, int newY) {
		super(r, newX, newY);
	}

	@Override
	public void collidedWith(Entity other) {
		// do nothing
	}
}
