/*
 * Showing this screen sets Game.ready, sets GameLogic.nextState to -1 and passes 500 ms to
 * Game.waitFor.
 */
package unnamed;

final class MainScreen extends BaseScreen{
	
    MainScreen(){
    	super(240, 320);
    }

    protected final void onShow(){
    	Game.ready = true;
    	GameLogic.nextState = -1;
    	Game.waitFor(500L);
    }
}
