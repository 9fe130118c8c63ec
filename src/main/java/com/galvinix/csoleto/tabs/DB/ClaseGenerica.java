/*
 * Holds one record of twenty string values, built directly, from a SOAP response list or from an
 * Android Parcel. writeToParcel packs item01 to item20 into one string array in that order, and
 * the Parcel constructor reads them back by the same positions, so both must keep the same order
 * and length of twenty. ClaseGenericaFromSoaptoData turns each child of a SOAP list into one
 * record by reading the named properties "_item01" to "_item20".
 */
package com.galvinix.csoleto.tabs.DB;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ClaseGenerica implements Parcelable {
	public String item01, item02, item03, item04, item05, item06, item07,
			item08, item09, item10, item11, item12, item13, item14, item15,
			item16, item17, item18, item19, item20;

	public ClaseGenerica(String aItem01, String aItem02, String aItem03,
			String aItem04, String aItem05, String aItem06, String aItem07,
			String aItem08, String aItem09, String aItem10, String aItem11,
			String aItem12, String aItem13, String aItem14, String aItem15,
			String aItem16, String aItem17, String aItem18, String aItem19,
			String aItem20) {
		item01 = aItem01;
		item02 = aItem02;
		item03 = aItem03;
		item04 = aItem04;
		item05 = aItem05;
		item06 = aItem06;
		item07 = aItem07;
		item08 = aItem08;
		item09 = aItem09;
		item10 = aItem10;
		item11 = aItem11;
		item12 = aItem12;
		item13 = aItem13;
		item14 = aItem14;
		item15 = aItem15;
		item16 = aItem16;
		item17 = aItem17;
		item18 = aItem18;
		item19 = aItem19;
		item20 = aItem20;
	}

	/**
	 * Rebuilds a record from a Parcel written by writeToParcel. The array is sized to 20 before
	 * reading, and Parcel.readStringArray fills it in place, so the length written to the parcel
	 * must also be 20.
	 */
	public ClaseGenerica(Parcel pObject) {
		String[] dataToRead = new String[20];
		pObject.readStringArray(dataToRead);
		item01 = dataToRead[0];
		item02 = dataToRead[1];
		item03 = dataToRead[2];
		item04 = dataToRead[3];
		item05 = dataToRead[4];
		item06 = dataToRead[5];
		item07 = dataToRead[6];
		item08 = dataToRead[7];
		item09 = dataToRead[8];
		item10 = dataToRead[9];
		item11 = dataToRead[10];
		item12 = dataToRead[11];
		item13 = dataToRead[12];
		item14 = dataToRead[13];
		item15 = dataToRead[14];
		item16 = dataToRead[15];
		item17 = dataToRead[16];
		item18 = dataToRead[17];
		item19 = dataToRead[18];
		item20 = dataToRead[19];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// String.valueOf turns a null field into the text "null", so a null item comes back from
		// the parcel as the string "null" and not as null.
		dest.writeStringArray(new String[] { String.valueOf(item01),
				String.valueOf(item02), String.valueOf(item03),
				String.valueOf(item04), String.valueOf(item05),
				String.valueOf(item06), String.valueOf(item07),
				String.valueOf(item08), String.valueOf(item09),
				String.valueOf(item10), String.valueOf(item11),
				String.valueOf(item12), String.valueOf(item13),
				String.valueOf(item14), String.valueOf(item15),
				String.valueOf(item16), String.valueOf(item17),
				String.valueOf(item18), String.valueOf(item19),
				String.valueOf(item20) });
	}

	/**
	 * Android calls this static CREATOR to rebuild instances, and arrays of them, from a Parcel,
	 * for example when a record is passed in an Intent or Bundle.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@SuppressWarnings("unchecked")
		public ClaseGenerica createFromParcel(Parcel pObject) {
			return new ClaseGenerica(pObject);
		}

		public ClaseGenerica[] newArray(int pSize) {
			return new ClaseGenerica[pSize];
		}
	};

	/**
	 * Each property of pListaSoap is cast to SoapObject and must carry all twenty named
	 * properties. Each value is stored as its toString() text, and the list keeps the SOAP order.
	 * An empty SOAP list gives an empty ArrayList.
	 */
	public static ArrayList<ClaseGenerica> ClaseGenericaFromSoaptoData(
			SoapObject pListaSoap) {

		ArrayList<ClaseGenerica> vector = new ArrayList<ClaseGenerica>();

		for (int cont = 0; cont < pListaSoap.getPropertyCount(); cont++) {
			SoapObject resObject = (SoapObject) pListaSoap.getProperty(cont);

			String aItem01,aItem02,aItem03,aItem04,aItem05,aItem06,aItem07,aItem08,aItem09,aItem10,aItem11,aItem12,aItem13,aItem14,aItem15,aItem16,aItem17,aItem18,aItem19,aItem20;

			aItem01 = (resObject.getProperty("_item01").toString());aItem02 = (resObject.getProperty("_item02").toString());
			aItem03 = (resObject.getProperty("_item03").toString());aItem04 = (resObject.getProperty("_item04").toString());
			aItem05 = (resObject.getProperty("_item05").toString());aItem06 = (resObject.getProperty("_item06").toString());
			aItem07 = (resObject.getProperty("_item07").toString());aItem08 = (resObject.getProperty("_item08").toString());
			aItem09 = (resObject.getProperty("_item09").toString());aItem10 = (resObject.getProperty("_item10").toString());
			aItem11 = (resObject.getProperty("_item11").toString());aItem12 = (resObject.getProperty("_item12").toString());
			aItem13 = (resObject.getProperty("_item13").toString());aItem14 = (resObject.getProperty("_item14").toString());
			aItem15 = (resObject.getProperty("_item15").toString());aItem16 = (resObject.getProperty("_item16").toString());
			aItem17 = (resObject.getProperty("_item17").toString());aItem18 = (resObject.getProperty("_item18").toString());
			aItem19 = (resObject.getProperty("_item19").toString());aItem20 = (resObject.getProperty("_item20").toString());

			vector.add(new ClaseGenerica(aItem01,aItem02,aItem03,aItem04,aItem05,aItem06,aItem07,aItem08,aItem09,aItem10,aItem11,aItem12,aItem13,aItem14,aItem15,aItem16,aItem17,aItem18,aItem19,aItem20));
		}

		return vector;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
