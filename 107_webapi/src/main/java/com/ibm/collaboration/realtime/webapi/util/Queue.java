/*
 * Thread-safe first-in, first-out queue: push appends non-null objects and pop removes the oldest,
 * returning null when empty, so a null result always means empty.
 */
package com.ibm.collaboration.realtime.webapi.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Queue {
	private transient List list = Collections.synchronizedList( new ArrayList());
	
	public Queue(){}
	
	public Object pop(){
		synchronized (list){
			if (list.isEmpty()){
				return null;
			}
			return list.remove(0);
		}
		
	}
	
	public void push(Object obj){
		synchronized (list){
			if (obj != null){
				list.add(obj);		
			}
		}
	}
	
	public boolean isEmpty(){
		synchronized (list){
			return list.isEmpty();
		}
	}
	
	
}
