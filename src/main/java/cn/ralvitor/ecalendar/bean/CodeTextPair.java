/*
 * Pairs an int code with its text, both set once.
 */
package cn.ralvitor.ecalendar.bean;

public class CodeTextPair{
	public int code = -1;
	public String text = "";
	public CodeTextPair(int code,String text){
		this.code = code;
		this.text = text;
	}//end CodeTextPair
}
