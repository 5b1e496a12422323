/*
 * Stores bitmaps oldest-first in a fixed array, using head and tail indices that wrap around. push
 * silently drops a bitmap when the buffer is full, pop and toArray return null when it is empty,
 * and releaseAll recycles every stored bitmap and resets the buffer to empty.
 */
package com.prilalix.capture.image;

import android.graphics.Bitmap;

/**
* 环形队列，用来存放图片；队列满时新的图片不会被放入
*/
public class BitmapRingBuffer {
	private Bitmap[] buffer;
	private int head;
	private int tail;
	int count;

	public BitmapRingBuffer(int maxElements) { 

		buffer = new Bitmap[maxElements];
	}

	private int nextIndex(int i) {
		return (i + 1) % buffer.length;
	}
	
	public int getCount(){
		return count;
	}

	public void push(Bitmap bitmap) {
		if (!isFull()) {
			count++;
			buffer[tail] = bitmap;
			tail = nextIndex(tail);
		}
	}

	public Bitmap pop() {
		Bitmap result = null;
		if (!isEmpty()) {
			result = buffer[head];
			count--;
			head = nextIndex(head);
		}

		return result;
	}

	public boolean isEmpty() {
		return head == tail;
	}

	public boolean isFull() {
		// One slot always stays unused so that full and empty can be told apart: with maxElements
		// 4, at most 3 bitmaps fit.
		return nextIndex(tail) == head;
	}
	
	public Bitmap[] toArray(){
		Bitmap[] bitmapArray = null;
		if (!isEmpty()) {
			int size = count;
			bitmapArray = new Bitmap[size];
			int index = head;
			int i=0;
			
			// Walks from head to tail, wrapping past the array end, so the copy lists bitmaps
			// oldest first.
			while (index != tail) {
				bitmapArray[i] = buffer[index];
				index = nextIndex(index);
				i++;
			}
		}
		return bitmapArray;
	}
	
	/**
	 * 清理回收所有bitmap对象
	 */
	public void releaseAll(){
		if (buffer!=null) {
			int index = head;
			int i=0;
			
			while (index != tail) {
				buffer[index].recycle();
				buffer[index]=null;
				index = nextIndex(index);
				i++;
			}
			head = tail = count = 0;
		}
	}
}
