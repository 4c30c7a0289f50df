/*
 * Holds one history row as plain fields with getters and setters. Callers that log a finished job
 * use the eight-argument constructor, which leaves id at 0; a row read back from the database
 * carries its stored id, which SupportTest expects to be 1 for the first row.
 */
package com.fenratro.classes;

/**
 * One entry of the TASKS_HISTORY log. The id is assigned by the database.
 */
public class HistoryTask {

	/**
	 * Zero until the row comes back from the database, because neither constructor sets it.
	 */
	int id;
	String action;
	/**
	 * The senders in this document write epoch milliseconds as a decimal string here.
	 */
	String time;
	String receipients;
	String body;
	String subject;
	String status;
	/**
	 * The mail and Facebook loggers pass empty strings here; SupportTest shows that any text is
	 * stored and read back unchanged.
	 */
	String extra_data1;
	String extra_data2;

	public HistoryTask(){
	}

	public HistoryTask(String action, String time, String receipients, String body, String subject,
			String status, String extra_data1, String extra_data2){
		this.action = action;
		this.time = time;
		this.receipients = receipients;
		this.body = body;
		this.subject = subject;
		this.status = status;
		this.extra_data1 = extra_data1;
		this.extra_data2 = extra_data2;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }

	public String getReceipients() { return receipients; }
	public void setReceipients(String receipients) { this.receipients = receipients; }

	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	public String getExtra_data1() { return extra_data1; }
	public void setExtra_data1(String extra_data1) { this.extra_data1 = extra_data1; }

	public String getExtra_data2() { return extra_data2; }
	public void setExtra_data2(String extra_data2) { this.extra_data2 = extra_data2; }
}
