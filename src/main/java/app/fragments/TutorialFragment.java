/*
 * Shows a three-page tutorial in a ViewFlipper, moved forward by next buttons on the first two
 * pages or by horizontal flings in either direction. Three dot images track the shown page, while
 * atFirstPage and atLastPage stop flings past either end. updateEdgeFlags recomputes the flags and
 * dots from the flipper. It also attaches a listener to the current in-animation, which updates
 * the flags when the animation starts and the dots when it ends. The ready button redraws the
 * current screen, and event 27 ends an active waiting state on RootPage.
 */
package app.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.Vector;

import app.events.AppEvent;
import app.events.WaitingEvent2;
import app.logging.Logger;
import app.order.RootPage;
import app.resources.AnimRes;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

public class TutorialFragment extends BaseFragment{

  private GestureDetector gestureDetector;
  ViewFlipper flipper;
  Vector pages = new Vector();
  /**
   * Holds the three dot ImageViews in page order; updatePageDots indexes it by page, so pages run
   * from 0 to 2.
   */
  Vector pageDots = new Vector();
  /**
   * Flings read these flags to decide whether a move is allowed; they start at the first page.
   */
  boolean atLastPage = false;
  boolean atFirstPage = true;
  RootPage orderService;

  public static TutorialFragment newInstance() {
    return new TutorialFragment();
  }


  @Override
  public View onCreateView(LayoutInflater infater, ViewGroup container, Bundle savedInstanceState) {
    View view = infater.inflate(Layout.fragment__tutorial_new, container, false);
    // Every touch on the root view goes to the gesture detector, and returning true keeps the rest
    // of the gesture coming; the detector is created before this method returns.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
          try {
            gestureDetector.onTouchEvent(event);
            return true;
          } catch (Exception e) {
            Logger.logException(e);
            return false;
          }
      }
    });

    pageDots.add(view.findViewById(ViewIds.pos_1));
    pageDots.add(view.findViewById(ViewIds.pos_2));
    pageDots.add(view.findViewById(ViewIds.pos_3));
    // Dots start with page 0 lit, before the flipper is even looked up.
    updatePageDots(0);

    flipper = view.findViewById(ViewIds.flipper);
    bindNavigation(view);

    bindClick(
        view, ViewIds.next_button_1,
        new View.OnClickListener() {
          public void onClick(View view) {
            try {
              // Animations must be set before updateEdgeFlags, because it attaches its listener to
              // the flipper's in-animation.
              flipper.setInAnimation(getContext(), AnimRes.flipin);
              flipper.setOutAnimation(getContext(), AnimRes.flipout);
              // Here the flags are read before showNext, so the listener updates them once the new
              // page starts animating in.
              updateEdgeFlags();
              flipper.showNext();
            } catch (Exception e) {
              Logger.logException(e);
            }
          }
        }
    );

    bindClick(
        view, ViewIds.next_button_2,
        new View.OnClickListener() {
          public void onClick(View view) {
            try {
              flipper.setInAnimation(getContext(), AnimRes.flipin);
              flipper.setOutAnimation(getContext(), AnimRes.flipout);
              updateEdgeFlags();
              flipper.showNext();
            } catch (Exception e) {
              Logger.logException(e);
            }
          }
        }
    );

    bindClick(
        view, ViewIds.ready,
        new View.OnClickListener() {

          public void onClick(View view) {
            try {
              ScreenManager.getInstance().redrawCurrent();
            } catch (Exception e) {
              Logger.logException(e);
            }
          }
        }
    );

    TutorialFragment.GestureListener gestureListener = new TutorialFragment.GestureListener();
    gestureDetector = new GestureDetector(getContext(), gestureListener);
    return view;
  }

  private void updateEdgeFlags() {
    // Index 2 is the last of three pages and 0 the first; any page in between clears both flags.
    atLastPage = flipper.getDisplayedChild() == 2;
    atFirstPage = flipper.getDisplayedChild() == 0;
    updatePageDots(flipper.getDisplayedChild());
    // The listener is attached again on every call because each setInAnimation replaces the
    // animation it listens to.
    flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        atLastPage = flipper.getDisplayedChild() == 2;
        atFirstPage = flipper.getDisplayedChild() == 0;

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        updatePageDots(flipper.getDisplayedChild());
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  RootPage getOrderService() {
    if (orderService == null) {
      orderService = (RootPage) ScreenManager.getInstance().findScreen(RootPage.class);
    }
    return orderService;
  }

  /**
   * All dots are switched off first, then the one for the given page is switched on, so exactly
   * one stays lit.
   */
  void updatePageDots(int page) {
    for (int i = 0; i < pageDots.size(); i++) {
      ((ImageView) (pageDots.elementAt(i))).setImageResource(DrawableRes.point_off);
    }
    ((ImageView) (pageDots.elementAt(page))).setImageResource(DrawableRes.point_on);
  }


  @Override
  protected void processMessage(AppEvent event) {
    switch (event.type) {
      case 27:
        // Closing is allowed before the waiting event is cleared, and only while waiting is
        // active.
        if (getOrderService() != null && getOrderService().isWaiting()) {
          getOrderService().setCloseAllowed(true);
          MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));
        }

        break;
    }
    super.processMessage(event);
  }

  class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // A start point to the right of the end point is a leftward swipe and moves forward; the
      // reverse moves back. Equal x moves nothing.
      if (e1.getX() > e2.getX()) {
        if (!atLastPage) {
          flipper.setInAnimation(getContext(), AnimRes.left_in);
          flipper.setOutAnimation(getContext(), AnimRes.left_out);
          flipper.showNext();
        }
      }
      if (e1.getX() < e2.getX()) {
        if (!atFirstPage) {
          flipper.setInAnimation(getContext(), AnimRes.right_in);
          flipper.setOutAnimation(getContext(), AnimRes.right_out);
          flipper.showPrevious();
        }
      }
      // Called after every fling, moved or not, so flags and dots match the page now shown.
      updateEdgeFlags();

      return super.onFling(e1, e2, velocityX, velocityY);
    }
  }

}
