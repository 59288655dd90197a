package com.sylato.fleksy.utils;

import com.sylato.fleksy.api.TouchPoint;
import com.sylato.fleksy.gesture.SwipeDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of touch paths: each track keeps its points in the order added and may hang under a
 * parent track.
 */
public final class TouchTrack
{
    public final  int                     pointerId;
    /**
     * The list of all tracked points on the path in our predetermined order.
     */
    public final  ArrayList<TouchPoint>   points;
    /**
     * The list of children track of this track.
     */
    public final  ArrayList<TouchTrack>   children;
    /**
     * An optional parent track.
     */
    public        TouchTrack              parent;
    /**
     * An optional payload for whatever this track is being used for. It's type is the object
     * class since we should not make any assumptions regarding it's use.
     */
    public        Object                  data;
    /**
     * A flag to represent if this is a long press track.
     */
    public        boolean                 isLongPress = false;
    /**
     * A flag to represent if this is a double tap track.
     */
    public        boolean                 isDoubleTap = false;
    /**
     * A flag to represent if this track is part of a multi touch.
     */
    public        boolean                 isMultiTouch = false;
    /**
     * A flag to represent if this track is cancelled due to multi-touch.
     */
    public        boolean                 isCancelled = false;
    /**
     * A flag to represent if this track is locked due to a multi-touch threshold being passed.
     */
    public        boolean                 isLocked = false;
    public        SwipeDirection                 state = SwipeDirection.UNDEFINED;
    //  ------------------------------------------------------------------------
    //  Constructors/Initializers
    //  ------------------------------------------------------------------------

    /**
     * The constructor of this object initialized the points list, the children list
     * and the current pointer ID of the object this track is attached to.
     *
     * @param pid
     */
    public TouchTrack(final Object data, final int pid, float x, float y, long t, TouchTrack p)
    {
        pointerId = pid;
        this.data  = data;
        parent     = p;

        points = new ArrayList();
        children = new ArrayList();

        // Here we register our initial point with an index of 0
        addPoint(new TouchPoint(0, x, y, t));

        // Construction already attaches the track to p's children; calling p.addChild again would
        // list it twice.
        if (p != null)
        {
            // If this track is an offspring of another track,
            // Then we should register it in the parent's child tracks list.
            p.addChild(this);
        }
    }

    //  ------------------------------------------------------------------------
    //  Packet Management
    //  ------------------------------------------------------------------------

    /**
     * Appends a point the the track points.
     *
     * @param touchPoint
     */
    public final void addPoint(TouchPoint touchPoint)
    {
        points.add(touchPoint);
    }

    /**
     * Returns the point at the specified index, or null if the index is out of range.
     *
     * @param  index
     * @return
     */
    public final TouchPoint getPoint(int index)
    {
        // An out-of-range index gives null, which the static accessors turn into -1 or -1L.
        if (index < points.size() && index >= 0)
        {
            return points.get(index);
        } else
        {
            return null;
        }
    }

    /**
     * Returns the last point.
     *
     * @return
     */
    public final TouchPoint getLastPoint()
    {
        // The constructor adds the first point, so while points are only appended this never asks
        // for index -1.
        return getPoint(points.size() - 1);
    }

    // ========================================================================
    // value accessors =======================================================
    // ========================================================================

    /**
     * Returns the time in ms since the device was booted at the point of contact.
     *
     * @param  point
     * @return
     */
    public static long getPointTime(TouchPoint point)
    {
        // A null point gives -1 instead of throwing.
        return (point != null) ? point.getTimestamp() : (-1L);
    }

    /**
     * Returns the point's abscissa but exposes it to swipe
     *
     * @param  point
     * @return
     */
    public static float getPointX(TouchPoint point)
    {
        return (point != null) ? point.getPosX() : -1;
    }

    /**
     * Returns the point's ordinate but exposes it to swipe
     *
     * @param  point
     * @return
     */
    public static float getPointY(TouchPoint point)
    {
        return (point != null) ? point.getPosY() : -1;
    }

    /**
     * Returns the initial contact abscissa (x-axis value) but exposes it
     * to swipe.
     *
     * @return
     */
    public final float getStartX()
    {
        return getPointX(getPoint(0));
    }

    /**
     * Returns the initial contact ordinate (y-axis value) but exposes it
     * to swipe.
     *
     * @return
     */
    public final float getStartY()
    {
        return getPointY(getPoint(0));
    }

    public final float getVelocityX()
    {
        // Uses only the first and last points, never their timestamps.
        return MathUtils.subtract(getStartX(), getPointX(getLastPoint()));
    }

    public final float getVelocityY()
    {
        return MathUtils.subtract(getStartY(), getPointY(getLastPoint()));
    }

    /**
     * Returns the distance in pixels from the point of contact to the initial contact.
     *
     * @return
     */
    public final double getAngleSpan()
    {
        // Straight-line distance between the first and last points, regardless of the path between
        // them.
        return MathUtils.pointDistance(getPoint(0), getLastPoint());
    }

    /**
     * Calculates the angle of the swipe.
     * <p/>
     * Pure angles starts from 0 on the right and rotates Counter-clockwise.
     * Since we inverted the y-axis, we pass -y.
     * All negative angles are added to 6.28 (about 2PI) to produce a continues angle rotation.
     *
     * @return
     */
    public final double getAngle()
    {
        double angle = MathUtils.angle(getVelocityX(), -getVelocityY());
        // Negative angles are shifted up by 6.28, e.g. -0.01 becomes 6.27, so results lie in [0,
        // 6.28).
        return (angle < 0.0d) ? (angle + 6.28f) : angle;
    }

    //  ------------------------------------------------------------------------
    //  Children Management
    //  ------------------------------------------------------------------------

    /**
     * Returns the root track of this track by bubbling up from this track.
     *
     * @return
     */
    public final TouchTrack getRoot()
    {
        TouchTrack r = this;
        // Climbs parent links until one is null; a cycle in those links would never end.
        while (r.parent != null)
        {
            r = r.parent;
        }
        return r;
    }

    /**
     * Pushes a child track into this track's list of children.
     * This does not alter the child's parent.
     *
     * @param child
     */
    public final void addChild(TouchTrack child)
    {
        children.add(child);
    }

    /**
     * Removes a child track from this track's list of children.
     * This does not alter the child's parent.
     *
     * @param child
     */
    public final void removeChild(TouchTrack child)
    {
        // TouchTrack does not override equals, so only this exact instance is removed.
        children.remove(child);
    }

    /**
     * A utility to quickly determine if this track has children.
     *
     * @return
     */
    public final boolean hasChildren()
    {
        return children.size() > 0;
    }

    /**
     * Detaches all children from this track and returns them.
     *
     * @return
     */
    public final List<TouchTrack> takeChildren()
    {
        // When empty, the live children list itself is returned, so adding to it changes this
        // track.
        if (children.isEmpty()) return children;
        else
        {
            // A new list to be returned
            List<TouchTrack> tracks = new ArrayList<>();

            // Loop through our children list
            for (int i = 0; i < children.size(); i++)
            {
                // Get a reference to the child track and remove it's parent
                TouchTrack child = children.get(i);
                // Clearing the parent stops getRoot on the detached child from reaching this
                // track.
                child.parent = null;

                // Add the child to the list to be taken
                tracks.add(child);
            }

            // We clear our children list and return the children taken
            children.clear();
            // A new list is returned; this track now has no children.
            return tracks;
        }
    }
}
