/*
 * Plain holder for one scheduled job. The tests show that request_code acts as the row's key:
 * getTask, deleteTaskByRequestCode and getMaxRequestCode all work by it, and an alarm is fired by
 * the same number. The repeat values seen are "No", "Hourly", "Daily" and "Weekly", and time holds
 * epoch milliseconds as a string.
 */
package com.fenratro.classes;

/**
 * One scheduled task, a row of the TASKS table. The constructor takes the columns in table order.
 */
public class Task {

	/**
	 * May be empty; the ReleaseFromBusy rows in the tests use an empty uuid, while UUID_Generator
	 * gives 36-character ids.
	 */
	String uuid;
	/**
	 * getMaxRequestCode returns the highest code in the table, or 0 when the table is empty.
	 */
	int request_code;
	String action;
	/**
	 * For a repeating task, this value moves forward by its interval after the task fires; for
	 * example, Hourly turns 1000000 into 4600000. A non-numeric value such as "later" makes
	 * rescheduling fail.
	 */
	String time;
	String day;
	String receipients;
	String body;
	String subject;
	String status;
	String repeat;
	String task_name;

	public Task(){
	}

	public Task(String uuid, int request_code, String action, String time, String day, String receipients,
			String body, String subject, String status, String repeat, String task_name){
		this.uuid = uuid;
		this.request_code = request_code;
		this.action = action;
		this.time = time;
		this.day = day;
		this.receipients = receipients;
		this.body = body;
		this.subject = subject;
		this.status = status;
		this.repeat = repeat;
		this.task_name = task_name;
	}

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }

	public int getRequestCode() { return request_code; }
	public void setRequestCode(int request_code) { this.request_code = request_code; }

	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }

	public String getDay() { return day; }
	public void setDay(String day) { this.day = day; }

	public String getReceipients() { return receipients; }
	public void setReceipients(String receipients) { this.receipients = receipients; }

	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	public String getRepeat() { return repeat; }
	public void setRepeat(String repeat) { this.repeat = repeat; }

	public String getTaskName() { return task_name; }
	public void setTaskName(String task_name) { this.task_name = task_name; }
}
