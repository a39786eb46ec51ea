/*
 * Keeps an ArrayList of elements and, after each add, addAll, remove, removeAll, retainAll and
 * clear called on it, stores the list's new length in the inherited AtomicInteger counter. size()
 * and isEmpty() answer from that counter, while reads, searches, set, iterators, subList and
 * toArray go straight to the backing list. Because the class is itself an AtomicInteger, get()
 * with no argument returns the count and get(int) returns an element.
 */
package f0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.concurrent.atomic.AtomicInteger;

/** List backed by an ArrayList whose size is mirrored in this AtomicInteger after every structural change made
 * through the list's own methods, so size() and isEmpty() read the stored value instead of the backing list.
 * @param <T> element type
 */
public final class SizeTrackingList<T> extends AtomicInteger implements List<T>, RandomAccess {

	/** backing list holding the elements */
	final ArrayList<T> items = new ArrayList<T>();

	@Override
	public boolean add(T t) {
		boolean b = items.add(t);
		// lazySet writes the count with release ordering and no full fence, so the store is cheap
		// but may reach other threads slightly later; for example, one add to an empty list stores
		// 1.
		lazySet(items.size());
		return b;
	}

	@Override
	public boolean addAll(Collection<? extends T> t) {
		boolean b = items.addAll(t);
		lazySet(items.size());
		return b;
	}

	@Override
	public void clear() {
		items.clear();
		// Clearing always leaves zero elements, so 0 is stored directly instead of reading
		// items.size().
		lazySet(0);
	}

	@Override
	public boolean equals(Object obj) {
		// Two SizeTrackingLists compare by their backing lists; any other object goes to
		// ArrayList.equals, which accepts any List with equal elements in the same order.
		return (obj instanceof SizeTrackingList) ? items.equals(((SizeTrackingList)obj).items) : items.equals(obj);
	}

	@Override
	public ListIterator<T> listIterator() {
		return items.listIterator();
	}

	@Override
	public boolean remove(Object obj) {
		boolean b = items.remove(obj);
		lazySet(items.size());
		return b;
	}

	@Override
	public boolean removeAll(Collection<?> t) {
		boolean b = items.removeAll(t);
		lazySet(items.size());
		return b;
	}

	@Override
	public boolean retainAll(Collection<?> t) {
		boolean b = items.retainAll(t);
		lazySet(items.size());
		return b;
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	@Override
	public ListIterator<T> listIterator(int location) {
		return items.listIterator(location);
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return items.toArray(array);
	}

	@Override
	public void add(int location, T object) {
		items.add(location, object);
		lazySet(items.size());
	}

	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		boolean b = items.addAll(location, collection);
		lazySet(items.size());
		return b;
	}

	@Override
	public T remove(int location) {
		T obj = items.remove(location);
		lazySet(items.size());
		return obj;
	}

	@Override
	public boolean contains(Object obj) {
		return items.contains(obj);
	}

	@Override
	public boolean containsAll(Collection<?> t) {
		return items.containsAll(t);
	}

	@Override
	public T get(int location) {
		return items.get(location);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public int indexOf(Object obj) {
		return items.indexOf(obj);
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	@Override
	public int lastIndexOf(Object obj) {
		return items.lastIndexOf(obj);
	}

	@Override
	public T set(int location, T object) {
		// Replacing an element keeps the length, so the counter is left unchanged.
		return items.set(location, object);
	}

	@Override
	public int size() {
		return get();
	}

	@Override
	public List<T> subList(int start, int end) {
		return items.subList(start, end);
	}

	@Override
	public String toString() {
		return items.toString();
	}

}
