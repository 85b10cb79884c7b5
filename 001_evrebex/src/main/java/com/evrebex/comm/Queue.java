package com.evrebex.comm;

import java.util.Iterator;
import java.util.Vector;

/** Not synchronized as a whole. Put at the end, get/remove from the start. */
    public class Queue {
        /**
         * Vector locks each call, but not sequences such as isEmpty then deQueue. Guard those with
         * LOCK or the queue's monitor.
         */
        private Vector queue;


        public Queue() {
            queue = new Vector();
        }

        public void put(Object item) {
            //Append at the end
            queue.addElement(item);
        }

        public Object getFirst() {
            return queue.firstElement();
        }


        /**
         * Returns null when empty. removeElement drops the first equal element, which is the head
         * itself.
         */
        public Object deQueue() {
            Object obj = null;
            if (!queue.isEmpty()) {
                obj = getFirst();
                queue.removeElement(obj);
            }
            return obj;
        }

        public boolean remove(Object obj) {
            if (!queue.isEmpty())
                return queue.removeElement(obj);
            return false;
        }

        public boolean isEmpty() {
           return queue.isEmpty();
        }

        public boolean contains(Object obj) {
           return queue.contains(obj); //Uses object.equals()
        }

        public int size() {
            return queue.size();
        }

         /**
          * The iterator is fail-fast. Changing the queue while iterating throws
          * ConcurrentModificationException.
          */
         public Iterator getIterator() {
            Iterator iter = queue.iterator();
            return iter;
        }

        /** A class local locking object which can be used for concurrency/atomicity among threads */
        public final Object LOCK = new Object();
    }
