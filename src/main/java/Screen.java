/**
 * A page of the game. The engine calls update() and draw() once a frame; changeScene calls
 * setMode() then enter().
 */
public interface Screen {
	/**
	 * Receives the number passed to GameEngine.changeScene.
	 */
	public void setMode(int mode);

	public void enter();

	public void update();

	/**
	 * Draws to GameEngine.canvas; the engine flushes afterwards.
	 */
	public void draw();
}
