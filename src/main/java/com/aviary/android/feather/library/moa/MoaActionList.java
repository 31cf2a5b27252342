/*
 * Holds an ordered list of MoaAction objects behind a synchronized LinkedList and exposes it
 * through the full List interface. Some mutating calls also hold a separate mutex, while
 * index-based calls and reads rely only on the synchronized list's own lock. clone builds a new
 * list from each action's own clone().
 */
package com.aviary.android.feather.library.moa;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is used to store the list of {@link MoaAction} objects. The order of every action is preserved.
 * 
 */
public final class MoaActionList implements Serializable, Cloneable, List<MoaAction> {

	private static final long serialVersionUID = 1440677080379147199L;
	/**
	 * It is wrapped by Collections.synchronizedList, so each single call on it is atomic, but
	 * steps made of several calls need an outer lock.
	 */
	protected List<MoaAction> actions;
	// an empty array, so the lock is serialized with the list
	private Object mutex = new Object[0];

	/**
	 * The constructors are protected and the class is final, so only code in this package can
	 * create lists.
	 */
	protected MoaActionList() {
		actions = Collections.synchronizedList( new LinkedList<MoaAction>() );
	}

	public final Object clone() {
		MoaActionList list = new MoaActionList();

		synchronized ( mutex ) {
			for ( MoaAction action : actions ) {
				try {
					list.add( (MoaAction) action.clone() );
				} catch ( CloneNotSupportedException e ) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	protected MoaActionList( MoaAction action ) {
		this();
		add( action );
	}

	public final MoaAction[] getActions() {
		// Passing an array sized from size() lets toArray fill it in place. If the list grew in
		// between, toArray returns a new, larger array instead.
		return toArray( new MoaAction[size()] );
	}

	public final void clear() {
		synchronized ( mutex ) {
			actions.clear();
		}
	}

	public final int indexOf( MoaAction e ) {
		return actions.indexOf( e );
	}

	public final int size() {
		return actions.size();
	}

	public final boolean add( MoaAction e ) {
		synchronized ( mutex ) {
			return actions.add( e );
		}
	}

	public final boolean addAll( Collection<? extends MoaAction> c ) {
		synchronized ( mutex ) {
			return actions.addAll( c );
		}
	}

	public final boolean contains( Object o ) {
		return actions.contains( o );
	}

	public final boolean containsAll( Collection<?> c ) {
		return actions.containsAll( c );
	}

	public final boolean isEmpty() {
		return actions.isEmpty();
	}

	public final Iterator<MoaAction> iterator() {
		return actions.iterator();
	}

	public final boolean remove( Object o ) {
		synchronized ( mutex ) {
			return actions.remove( o );
		}
	}

	public final boolean removeAll( Collection<?> c ) {
		synchronized ( mutex ) {
			return actions.removeAll( c );
		}
	}

	public final boolean retainAll( Collection<?> c ) {
		return false;
	}

	public final Object[] toArray() {
		return actions.toArray();
	}

	public final <T> T[] toArray( T[] a ) {
		return actions.toArray( a );
	}

	public final void add( int index, MoaAction element ) {
		actions.add( index, element );
	}

	public final boolean addAll( int index, Collection<? extends MoaAction> c ) {
		return actions.addAll( index, c );
	}

	public final MoaAction get( int index ) {
		return actions.get( index );
	}

	public final int indexOf( Object o ) {
		return actions.indexOf( o );
	}

	public final int lastIndexOf( Object o ) {
		return actions.lastIndexOf( o );
	}

	public final ListIterator<MoaAction> listIterator() {
		return actions.listIterator();
	}

	public final ListIterator<MoaAction> listIterator( int index ) {
		return actions.listIterator( index );
	}

	public final MoaAction remove( int index ) {
		return actions.remove( index );
	}

	public final MoaAction set( int index, MoaAction element ) {
		return actions.set( index, element );
	}

	/**
	 * The sublist is a view backed by this list, so changes made through it show up here and the
	 * other way round.
	 */
	public final List<MoaAction> subList( int fromIndex, int toIndex ) {
		return actions.subList( fromIndex, toIndex );
	}

}
