/*
 * Base class for models that are filled from network packets and notify views. It keeps a Vector
 * of observers and calls update(this) on each one. Any observer that is a ScreenBase is also
 * marked dirty. Adding an observer removes all earlier ones first, so a model has at most one
 * observer at a time.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.util.Observeable;
import com.jalrofen.sking.util.Observer;

import java.util.Vector;

public abstract class AbstractModel implements Observeable
{

    Vector observerVector = new Vector(1, 0);

    public void addObserver(Observer observer)
    {
        if (observer != null)
        {
            // A null observer is ignored, and a non-null one receives an immediate update.
            addObserver(observer, true);
        }

    }

    public void addObserver(Observer observer, boolean update)
    {
        // Replaces, not appends: any earlier observer is dropped.
        observerVector.removeAllElements();
        observerVector.addElement(observer);
        if (update)
        {
            observer.update(this);
        }

    }

    public void removeObserver(Observer observer)
    {
        observerVector.removeElement(observer);
    }

    public void removeAllObservers()
    {
        observerVector.removeAllElements();
    }

    public void notifyObservers()
    {
        for (int i = 0; i < observerVector.size(); i++)
        {
            Observer obs = (Observer) observerVector.elementAt(i);
            obs.update(this);
            // ScreenBase observers are marked dirty after their update so the screen picks up the
            // new data.
            if(obs instanceof ScreenBase)
            {  
                ((ScreenBase)obs).touchDirty();
            }
        }

    }

    public void firePropertyChanged()
    {
        notifyObservers();
    }

    /**
     * Subclasses return false for headers they do not recognise, as ArenaModel and BoxModel do.
     */
    public abstract boolean handle(Packet p);
}
