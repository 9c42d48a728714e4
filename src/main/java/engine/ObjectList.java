/*
 * A growable list of objects over an Object[], since CLDC has no collections framework. size is
 * the count in use; the array doubles when full and trim drops the spare capacity.
 */
package engine;

public final class ObjectList {

	public int size;
	private Object elements[];

	public ObjectList() {
		this(8);
	}

	public ObjectList(int capacity) {
		elements = new Object[capacity];
	}

	public final void add(Object element) {
		if (size == elements.length) {
			resize((size << 1) + 1);
		}
		elements[size++] = element;
	}

	public final void addAll(ObjectList list) {
		for (int i = 0; i < list.size; ++i) {
			add(list.elements[i]);
		}
	}

	public final Object get(int index) {
		return elements[index];
	}

	public final void clear() {
		for (int i = 0; i < size; ++i) {
			elements[i] = null;
		}
		size = 0;
	}

	public final void trim() {
		resize(size);
	}

	private void resize(int capacity) {
		Object resized[] = new Object[capacity];
		System.arraycopy(elements, 0, resized, 0, size);
		elements = resized;
	}

}
