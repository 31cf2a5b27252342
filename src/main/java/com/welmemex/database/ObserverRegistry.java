/*
 * Same singleton observer-list pattern as ChangeNotifier, but a separate instance with its own
 * Observer type. Its notifyObservers never reaches observers registered with ChangeNotifier.
 */
package com.welmemex.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ObserverRegistry
{
  List<Observer> observers = new ArrayList<Observer>();
  private static ObserverRegistry instance = null;

  public static ObserverRegistry getInstance()
  {
    if (instance == null)
      instance = new ObserverRegistry();
    return instance;
  }

  public final void register(Observer observer)
  {
    // Registering the same observer twice makes notifyObservers call it twice, and unregister
    // removes only one occurrence.
    this.observers.add(observer);
  }

  public final void unregister(Observer observer)
  {
    this.observers.remove(observer);
  }

  public final void notifyObservers()
  {
    Iterator<Observer> iterator = this.observers.iterator();
    while (iterator.hasNext())
    {
      Observer observer = iterator.next();
      observer.onChanged();
    }
  }

  public static abstract interface Observer
  {
    public abstract void onChanged();
  }
}
