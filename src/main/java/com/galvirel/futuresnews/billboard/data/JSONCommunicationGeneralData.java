/*
 * Carries a success flag, false by default, and a list of name, ext and value string triples that
 * starts empty; setGeneralData replaces the list reference.
 */
package com.galvirel.futuresnews.billboard.data;

import java.util.ArrayList;
import java.util.List;

public class JSONCommunicationGeneralData {

	private boolean isResultSucceeded = false;
	private List<GeneralData> generalData = new ArrayList<GeneralData>();

	public static class GeneralData {
		public String name;
		public String ext;
		public String value;
	}

	public boolean isResultSucceeded() {
		return isResultSucceeded;
	}

	public void setResultSucceeded(boolean bSucceeded){
		isResultSucceeded = bSucceeded;
	}

	public List<GeneralData> getGeneralData()
	{
		return generalData;
	}

	public void setGeneralData(List<GeneralData> list)
	{
		generalData = list;
	}

}
