/*
 * Callbacks a host implements for actions on a task row, given the task ID and list position.
 */
package com.jallazo.android.timetable.adapters;

public interface TaskCallbackInterface {

	void taskCheckboxValueChanged(boolean currentValue, String taskID, int adapterPosition);

	void taskEditButtonClicked(String taskID, int adapterPosition);

	void taskDeleteButtonClicked(String taskID, int adapterPosition);
}
