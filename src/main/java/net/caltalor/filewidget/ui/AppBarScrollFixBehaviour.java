/*
 * A CoordinatorLayout behaviour that keeps a view just under an AppBarLayout. layoutDependsOn
 * makes the app bar a dependency, so the coordinator calls onDependentViewChanged whenever the bar
 * moves or resizes.
 */
package net.caltalor.filewidget.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class AppBarScrollFixBehaviour<V extends View> extends CoordinatorLayout.Behavior<V>
{
    public AppBarScrollFixBehaviour() {
    }

    public AppBarScrollFixBehaviour(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency)
    {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency)
    {
        // Move the view below the app bar and pad its bottom by the same amount
        int translationY = dependency.getHeight() + dependency.getTop();
        child.setTranslationY(translationY);
        // For example, a 168-pixel bar scrolled up by 56 (top of -56) gives 112.
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), translationY);
        // Returning true tells the coordinator that the child's position changed.
        return true;
    }
}
