/*
 * Holds seven double settings for the beauty routine, which are handed to FaceBeauty as an array.
 * The values can travel by Parcel, through CREATOR and the Parcel constructor, or by Java
 * serialization, and are read and changed through plain getters and setters.
 */
package com.braviro;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/*
* 美颜程度
* */
public class FairLevel implements Parcelable, Serializable
{
	/**
	 * Public and also exposed by getters and setters, so callers may set them either way.
	 */
	public double leyelarge, reyelarge, mouthlarge, skinwhite, skinsoft, coseye, facelift;
	
	/**
	 * Rebuilds instances from a Parcel and makes typed arrays, as Parcelable requires.
	 */
	public static final Creator<FairLevel> CREATOR=new Creator()
	{
		public FairLevel createFromParcel(Parcel in)
		{
			return new FairLevel(in);
		}
		public FairLevel[] newArray(int size)
		{
			return new FairLevel[size];
		}
	};
	/**
	 * Leaves every setting at 0.0.
	 */
	public FairLevel()
	{
	}
	public FairLevel(double leyelarge, double reyelarge, double mouthlarge, double skinwhite, double skinsoft, double coseye, double facelift)
	{
		this.leyelarge = leyelarge;
		this.reyelarge = reyelarge;
		this.mouthlarge = mouthlarge;
		this.skinwhite = skinwhite;
		this.skinsoft = skinsoft;
		this.coseye = coseye;
		this.facelift = facelift;
	}
	public FairLevel(Parcel in)
	{
		// Reads the fields in the exact order writeToParcel writes them; changing one order
		// without the other mixes up the values.
		this.leyelarge = in.readDouble();
		this.reyelarge = in.readDouble();
		this.mouthlarge = in.readDouble();
		this.skinwhite = in.readDouble();
		this.skinsoft = in.readDouble();
		this.coseye = in.readDouble();
		this.facelift = in.readDouble();
	}
	@Override
	public int describeContents()
	{
		// Reports no special contents such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Writes seven doubles; the Parcel constructor must read them back in this same sequence.
		out.writeDouble(this.leyelarge);
		out.writeDouble(this.reyelarge);
		out.writeDouble(this.mouthlarge);
		out.writeDouble(this.skinwhite);
		out.writeDouble(this.skinsoft);
		out.writeDouble(this.coseye);
		out.writeDouble(this.facelift);
	}
	public double getLeyelarge()
	{
		return leyelarge;
	}
	public double getSkinsoft()
	{
		return skinsoft;
	}
	public double getCoseye()
	{
		return coseye;
	}
	public double getFacelift()
	{
		return facelift;
	}
	public double getMouthlarge()
	{
		return mouthlarge;
	}
	public double getReyelarge()
	{
		return reyelarge;
	}
	public double getSkinwhite()
	{
		return skinwhite;
	}
	public void setCoseye(double coseye)
	{
		this.coseye = coseye;
	}
	public void setFacelift(double facelift)
	{
		this.facelift = facelift;
	}
	public void setLeyelarge(double leyelarge)
	{
		this.leyelarge = leyelarge;
	}
	public void setMouthlarge(double mouthlarge)
	{
		this.mouthlarge = mouthlarge;
	}
	public void setReyelarge(double reyelarge)
	{
		this.reyelarge = reyelarge;
	}
	public void setSkinsoft(double skinsoft)
	{
		this.skinsoft = skinsoft;
	}
	public void setSkinwhite(double skinwhite)
	{
		this.skinwhite = skinwhite;
	}
}
