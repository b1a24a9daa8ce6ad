/*
 * Holds display data for one recording file, plus a comparator that orders files by start time.
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.Comparator;

public class RecordFileShow {
		public String fileName;
		public long startTime;
		/**
		 * A new entry starts as not uploaded, at 0 percent and size 0.
		 */
		public RECORD_FILE_STATE state = RECORD_FILE_STATE.RFS_NoUpload;
		public int uploadPercent = 0;
		public int fileSize = 0;
		/**
		 * Sorts ascending by startTime, so 5 comes before 9. It compares the values rather than
		 * subtracting them, so a large long gap cannot overflow the int result.
		 */
		public static Comparator<RecordFileShow> OPERATER = new Comparator<RecordFileShow>()
		{
				@Override
				public int compare(RecordFileShow f,RecordFileShow s)
				{
					if (f.startTime > s.startTime) return 1; else if (f.startTime < s.startTime) return -1; else return 0;
				}
		};
}
