package com.quanetia.android.gui.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quanetia.android.gui.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for finding, showing, hiding, sizing and animating views. The private constructor
 * keeps the class from being instantiated.
 */
public final class ViewHelper {
	public static final String TAG = "com.quanetia.android.gui.util.ViewHelper";
	/**
	 * Gets all views under the current view.
	 * @param activity - The Activity class to use.
	 * @return a list containing all found views under the current view.
	 */
	public static List<View> getAllNonParentViews(Activity activity)
	{
	    ArrayList<View> allViews  = new ArrayList<View>();
	    // The first child of the content frame must be a ViewGroup, or the cast throws. Direct
	    // leaf children are added as they are. For a child group, every descendant is added,
	    // groups included, but not the group itself.
	    recurseNonParentChildren((ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0), allViews);
	    return allViews;
	}
	/**
	 * Gets all views under the current view.
	 * @param activity - The Activity class to use.
	 * @return a list containing all found views under the current view.
	 */
	public static List<View> getAllViews(Activity activity)
	{
	    List<View> allViews = new ArrayList<View>();
	    // With no content view set, the root is null, so the list holds a single null entry.
	    ViewGroup vg = (ViewGroup) getRootView(activity);
	    // The root comes first, followed by its descendants in depth-first pre-order.
	    allViews.add(vg);
	    recurseChildren(vg, allViews);
	    return allViews;
	}
	/**
	 * Gets the root view for the Activity.
	 * @param activity - An activity to get the View from.
	 * @return the root view for the Activity.
	 */
	public static View getRootView(Activity activity)
	{
	    // This is the view passed to setContentView. It is null until that view has been added.
	    return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	/**
	 * Gets the view by name.
	 * @param activity - An activity to get the View from.
	 * @param name - The name of the view.
	 * @return the view by name.
	 */
	public static View getViewByName(Activity activity, String name)
	{
	    // The name must match an "id" resource in the app package. Lookup by name is a resource
	    // search, so it costs more than using the id.
	    return activity.findViewById(getViewIDByName(activity, name));
	}

	public static int getViewIDByName(Activity activity, String name)
	{
	    // getIdentifier returns 0 when no "id" resource has this name.
	    return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	public static int getViewIDByName(Application application, String name)
	{
		return application.getResources().getIdentifier(name, "id", application.getPackageName());
	}

	/**
	 * Inflates a new View from an XML layout resource ID.
	 *
	 * @param context  - The context from which to obtain the LayoutInflater.
	 * @param layoutID - The XML layout resource to get a new View from.
	 *
	 * @return the newly inflated View.
	 */
	public static View inflateNewViewById(Context context, int layoutID)
	{
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // With a null root, the layout_ attributes of the XML root element are not applied.
	    View newView = inflater.inflate(layoutID, null);
	    // Any android:id from the XML is replaced by the layout resource id, so
	    // findViewById(layoutID) finds this view after it is added.
	    newView.setId(layoutID);
	    return newView;
	}
	public static View inflateViewById(Context context, int layoutID)
	{
		 return inflateNewViewById(context, layoutID);
	}
	/**
	 * Adds all views under the given view to the list.
	 *
	 * @param view     - The View class to use.
	 * @param allViews - The list of all views used for recursion.
	 */
	private static void recurseChildren(View view, List<View> allViews)
	{
	    // Each child is added before its own descendants, giving depth-first pre-order.
	    if (view instanceof ViewGroup)
	    {
	        int childCount = ((ViewGroup) view).getChildCount();
	        if (childCount > 0) {
	            for (int i = 0; i < childCount; ++i) {
	                View child = ((ViewGroup)view).getChildAt(i);
	                allViews.add(child);
	                recurseChildren(child, allViews);
	            }
	        }
	    }
	}
	/**
	 * Adds the direct non-group children of the given view to the list; child groups
	 * have all their descendants added instead.
	 *
	 * @param view     - The View class to use.
	 * @param allViews - The list of all views used for recursion.
	 */
	private static void recurseNonParentChildren(View view, List<View> allViews)
	{
	    if (view instanceof ViewGroup)
	    {
	        int childCount = ((ViewGroup) view).getChildCount();
	        if (childCount > 0)
	        {
	            for (int i = 0; i < childCount; ++i)
	            {
	                View child = ((ViewGroup)view).getChildAt(i);
	                if (child instanceof ViewGroup)
	                {
	                    recurseChildren(child, allViews);
	                }
	                else
	                {
	                    allViews.add(child);
	                }
	            }
	        }
	    }
	}
	/**
	 * Sets the maximum character length for a TextView.
	 *
	 * @param view      - The TextView to apply the length to.
	 * @param maxLength - The maximum length to enforce for the TextView.
	 */
	public static void setMaxLength(TextView view, int maxLength)
	{
	    // This replaces every filter already on the view rather than adding one.
	    view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
	/**
	 * Sets the visibility of any view in an activity.
	 *
	 * @param activity - An Activity class to set the view on.
	 * @param viewId   - The id of the View to set its visibility.
	 * @param gone     - Flag for if the View is gone.
	 */
	public static void setViewGone(Activity activity, int viewId, boolean gone)
	{
	    // viewId must exist in the current layout. Otherwise findViewById returns null and
	    // setVisibility throws.
	    View view = activity.findViewById(viewId);
	    // gone == false shows the view. It never uses INVISIBLE.
	    if (gone)
	    {
	        view.setVisibility(android.view.View.GONE);
	    }
	    else
	    {
	        view.setVisibility(android.view.View.VISIBLE);
	    }
	}
	/**
	 * Sets the visibility of any view in an activity.
	 *
	 * @param activity - An Activity class to set the view on.
	 * @param viewId   - The id of the View to set its visibility.
	 * @param visible  - Flag for if the View is visible.
	 */
	public static void setViewVisible(Activity activity, int viewId, boolean visible)
	{
	    View view = activity.findViewById(viewId);
	    // INVISIBLE keeps the view's layout space, unlike GONE in setViewGone.
	    if (visible)
	    {
	        view.setVisibility(android.view.View.VISIBLE);
	    }
	    else
	    {
	        view.setVisibility(android.view.View.INVISIBLE);
	    }
	}
	/**
	 * Starts the shake animation on a view from the UI thread of the activity.
	 *
	 * @param activity - The activity whose UI thread runs the animation.
	 * @param view     - The view that will have the animation applied.
	 */
	public static void shakeView(final Activity activity, final View view)
	{
	    // This can be called from any thread. runOnUiThread runs the block at once when already on
	    // the UI thread.
	    activity.runOnUiThread(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
	            view.startAnimation(shake);
	        }
	    });
	}
	/**
	 * Starts the shake animation on a view.
	 *
	 * @param context - The context from which to obtain the AnimationUtils.
	 * @param view    - The view that will have the animation applied.
	 */
	public static void shakeView(Context context, View view)
	{
	    // Must be called on the UI thread.
	    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
	}
	/**
	 * Creates a blinking animation that loops indefinitely on a view.
	 *
	 * @param context - Not used.
	 * @param view    - The view that will have the animation applied.
	 */
	public static void blinkView(Context context, View view)
	{
	    // Fades from opaque to transparent in 550 ms, then reverses. One full blink takes 1100 ms
	    // and repeats until clearAnimation.
	    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
	    anim.setDuration(550);
	    anim.setInterpolator(new AccelerateDecelerateInterpolator());
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setRepeatMode(Animation.REVERSE);
	    // Any running animation, such as a shake, is dropped before the blink starts.
	    view.clearAnimation();
	    view.startAnimation(anim);
	}
	/**
	 * Stops any animation running on a view.
	 *
	 * @param context - Not used.
	 * @param view    - The view whose animation is cleared.
	 */
	public static void unblinkView(Context context, View view)
	{
	    // Clears any animation on the view, not only a blink.
	    view.clearAnimation();
	}
	/**
	 * Starts the fade animation on a view.
	 *
	 * @param context - The context from which to obtain the AnimationUtils.
	 * @param view    - The view that will have the animation applied.
	 */
	public static void fadeInView(Context context, View view)
	{
	    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade));
	}
	
	/**
	 * A null menu is ignored. On a MenuBuilder, reflection turns on icons for overflow items. Any
	 * failure is swallowed and the icons stay hidden.
	 */
	public static void setOptionalIconsVisible(Menu menu) {
		   if (menu == null) {
		       return;
		   }
		   if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
		       try {
		           Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
		           method.setAccessible(true);
		           method.invoke(menu, true);
		       } catch (Exception e) {
		       }
		   }
	}
	
	/**
	 * Grows the view's touch area by the given pixels per side. The view must have a parent when
	 * called. The work is posted so the hit rect is read after layout. It also enables the view,
	 * and it replaces any TouchDelegate the parent already has.
	 */
	public static void expandViewTouchDelegate(final View view, final int top,
			final int bottom, final int left, final int right) {

		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);

				// Example: a hit rect of (10,10)-(50,50) with 8 on every side becomes
				// (2,2)-(58,58).
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				// The parent may have changed or been cleared by the time this runs.
				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}
	private ViewHelper()
	{
		
	}
}
