package unnamed;

/**
 * The app's name for the swipe list's menu creator: fills the edit and delete items a swiped
 * schedule row shows.
 */
public interface SwipeMenuCreator extends com.baoyz.swipemenulistview.SwipeMenuCreator {
}
