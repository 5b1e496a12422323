/*
 * Fixed-capacity store that keeps the latest pushes and drops the oldest once it is full; toArray
 * returns them oldest first.
 */
package com.prilalix.sign;

public class RingBuffer {

	private int capacity = 0;
	private int head = -1;
	private int tail = -1;
	private Object[] buffer = null;
	private int count = 0;

	public RingBuffer(int capacity) {
		this.capacity = capacity;
		this.buffer = new Object[capacity];
	}

	public void push(Object item) {
		count++;

		if (head == -1) {
			head = 0;
		}

		this.tail = (this.tail + 1) % capacity;

		buffer[this.tail] = item;

		// When tail wraps onto head, the oldest slot was just overwritten, so head moves on. With
		// capacity 3, the fourth push lands at index 0, head moves to 1, and toArray reads indices
		// 1, 2, 0.
		if (this.tail == this.head) {
			int newHead = (this.head + 1) % capacity;
			if (buffer[newHead] != null) {
				this.head = newHead;
			}
		}
	}

	public Object[] toArray() {
        int n = Math.min(count, capacity);
        Object[] array = new Object[n];
        for (int i = 0; i < array.length; i++) {
        	array[i] = buffer[(head + i) % capacity];
        }
        return array;
    }
}
