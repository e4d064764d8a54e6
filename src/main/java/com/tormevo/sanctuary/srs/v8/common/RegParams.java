package com.tormevo.sanctuary.srs.v8.common;

public class RegParams {
	public String firstPart = "";
	public String secondPart = "";
	public String thirdPart = "";
	public String fourthPart = "";
	public String fifthPart = "";
	
	public RegParams() {
		super();
	}
	
	public RegParams(String firstPart, String secondPart, String thirdPart, String fourthPart, String fifthPart) {
		this.firstPart = firstPart;
		this.secondPart = secondPart;
		this.thirdPart = thirdPart;
		this.fourthPart = fourthPart;
		this.fifthPart = fifthPart;
	}
	
	// the last two parts default to empty
	public RegParams(String firstPart, String secondPart, String thirdPart) {
		this(firstPart, secondPart, thirdPart, "", "");
	}

}
