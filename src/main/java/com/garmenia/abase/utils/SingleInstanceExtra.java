/*
 * Holds one question ID shared across the process through a lazily created single instance;
 * creation, getter and setter all lock, so threads see the latest value.
 */
package com.garmenia.abase.utils;

public class SingleInstanceExtra {
	
	private String questionID;
	private static SingleInstanceExtra instance;
	private SingleInstanceExtra(){}
	
	public static synchronized SingleInstanceExtra getInstance(){
		if (instance == null) {
			instance = new SingleInstanceExtra();
		}
		return instance;
		
	}
	
	public synchronized String getQuestionID(){
		return questionID;
	}
	public synchronized void setQuestionID(String questionID){
		this.questionID = questionID;
	}
	

}
