/*
 * Holds a study's names, an overlay flag and three ListTO collections of parameter, plot and cloud
 * entries, as a value object that can be frozen, compared, diffed, patched and streamed. Setters
 * and the add/change methods run checkReadOnly before they touch state. Lists are never edited in
 * the field they were read from: each edit first reassigns the field to the list's change()
 * result. diffImpl and patchImpl only cover the three lists, and readSelf/writeSelf must read and
 * write fields in the same order for a given protocol version.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class StudyTO extends DiffableObject implements CustomSerializable
{
	/**
	 * Shared instance that getEmptyInstance returns; the static block freezes it, and the
	 * setReadOnly override below also freezes its three lists.
	 */
	public static final StudyTO EMPTY = new StudyTO();
	static {
		EMPTY.setReadOnly();
	}
	
	private String name="";
	private String fullName="";
	private String localizedName="";
	private String localizedFullName="";
	/**
	 * All three lists start as the shared ListTO.EMPTY; the add and change methods reassign the
	 * field from change() before editing, so the edit lands on whatever change() returns rather
	 * than on the list held before.
	 */
	private ListTO parameters=ListTO.EMPTY;
	private ListTO plots=ListTO.EMPTY;
	private ListTO clouds=ListTO.EMPTY;
	private boolean overlaying=true;
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		checkReadOnly();
		if (name == null)
			throw new NullPointerException();
		this.name = name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		checkReadOnly();
		if (fullName == null)
			throw new NullPointerException();
		this.fullName = fullName;
	}

	public String getLocalizedName()
	{
		return localizedName;
	}

	public void setLocalizedName(String localizedName)
	{
		checkReadOnly();
		if (localizedName == null)
			throw new NullPointerException();
		this.localizedName = localizedName;
	}

	public String getLocalizedFullName()
	{
		return localizedFullName;
	}

	public void setLocalizedFullName(String localizedFullName)
	{
		checkReadOnly();
		if (localizedFullName == null)
			throw new NullPointerException();
		this.localizedFullName = localizedFullName;
	}

	public boolean isOverlaying()
	{
		return overlaying;
	}

	public void setOverlaying(boolean overlaying)
	{
		checkReadOnly();
		this.overlaying = overlaying;
	}

	//plot
	public int getPlotsCount()
	{
		return plots.size();
	}

	public StudyPlotTO getPlot(int index)
	{
		return (StudyPlotTO) plots.get(index);
	}

	public void addPlot(StudyPlotTO plot)
	{
		checkReadOnly();
		if (plot == null)
			throw new NullPointerException();
		// The reassignment must come before add; adding to the old reference would edit the list
		// that was held, which may be ListTO.EMPTY or a list shared with a clone.
		plots = (ListTO) plots.change();
		plots.add(plot);
	}

	/**
	 * Returns the element that changeAt gives back after the list has been replaced by change();
	 * edits made through it go to that element, and the index range is whatever ListTO.changeAt
	 * accepts.
	 */
	public StudyPlotTO changePlot(int index)
	{
		checkReadOnly();
		plots = (ListTO) plots.change();
		return (StudyPlotTO) plots.changeAt(index);
	}
	
	//cloud
	public int getCloudsCount()
	{
		return clouds.size();
	}

	public StudyCloudTO getCloud(int index)
	{
		return (StudyCloudTO) clouds.get(index);
	}

	public void addCloud(StudyCloudTO cloud)
	{
		checkReadOnly();
		if (cloud == null)
			throw new NullPointerException();
		clouds = (ListTO) clouds.change();
		clouds.add(cloud);
	}
	
	public StudyCloudTO changeCloud(int index)
	{
		checkReadOnly();
		clouds = (ListTO) clouds.change();
		return (StudyCloudTO) clouds.changeAt(index);
	}
	
	//parameter
	public int getParametersCount()
	{
		return parameters.size();
	}

	public StudyParameterTO getParameter(int index)
	{
		return (StudyParameterTO) parameters.get(index);
	}

	public void addParameter(StudyParameterTO parameter)
	{
		checkReadOnly();
		if (parameter == null)
			throw new NullPointerException();
		parameters = (ListTO) parameters.change();
		parameters.add(parameter);
	}

	public StudyParameterTO changeParameter(int index)
	{
		checkReadOnly();
		parameters = (ListTO) parameters.change();
		return (StudyParameterTO) parameters.changeAt(index);
	}
	
	/**
	 * Only the name counts: a study with parameters or plots but an empty name still reports
	 * empty.
	 */
	public boolean isEmpty()
	{
		return name.length()==0;
	}

	public boolean equals(Object obj)
	{
		checkIncomplete();
		if (this == obj)
			return true;
		if (!(obj instanceof StudyTO))
			return false;
		StudyTO that = (StudyTO) obj;
		// Compares all eight fields after checkIncomplete; the lists are compared with
		// ListTO.equals.
		return this.name.equals(that.name)	
				&& this.fullName.equals(that.fullName)	
				&& this.localizedName.equals(that.localizedName)	
				&& this.localizedFullName.equals(that.localizedFullName)	
				&& this.parameters.equals(that.parameters)
				&& this.plots.equals(that.plots)	
         		&& this.clouds.equals(that.clouds)	
				&& this.overlaying == that.overlaying;
	}

	public int hashCode()
	{
		checkIncomplete();
		// Seven fields folded with multiplier 29, starting from clouds; overlaying is left out,
		// which still gives equal objects equal hashes because equals checks it too.
		int result = clouds.hashCode();
		result = 29 * result + plots.hashCode();
		result = 29 * result + localizedFullName.hashCode();
		result = 29 * result + localizedName.hashCode();
		result = 29 * result + parameters.hashCode();
		result = 29 * result + fullName.hashCode();
		result = 29 * result + name.hashCode();
		return result;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Study").append("{");
		buf.append("name").append("=").append(name);
		buf.append(", ");
		buf.append("fullName").append("=").append(fullName);
		buf.append(", ");
		buf.append("localizedName").append("=").append(localizedName);
		buf.append(", ");
		buf.append("localizedFullName").append("=").append(localizedFullName);
		buf.append(", ");
		buf.append("overlaying").append("=").append(overlaying);
		buf.append(", ");
		buf.append("parameters").append("=").append(parameters);
		buf.append(", ");
		buf.append("plots").append("=").append(plots);
		buf.append(", ");
		buf.append("clouds").append("=").append(clouds);
		buf.append("}").append("\n");
		return buf.toString();
	}

	protected void diffImpl(DiffableObject that)
	{
		StudyTO to = (StudyTO) that;
		// Only the lists take part in diffing; the names and the overlay flag are not touched
		// here.
		this.parameters = (ListTO) Util.diff(this.parameters, to.parameters);
		this.plots = (ListTO) Util.diff(this.plots, to.plots);
		this.clouds = (ListTO) Util.diff(this.clouds, to.clouds);
	}

	protected void patchImpl(DiffableObject that)
	{
		StudyTO to = (StudyTO) that;
		this.parameters = (ListTO) Util.patch(this.parameters, to.parameters);
		this.plots = (ListTO) Util.patch(this.plots, to.plots);
		this.clouds = (ListTO) Util.patch(this.clouds, to.clouds);
	}
	
	public DiffableObject getEmptyInstance()
	{
		return EMPTY;
	}
	
	static Class studyParameterClass;
	static Class studyPlotClass;
	static Class studyCloudClass;

	/**
	 * The lists are frozen only when the superclass call returns true, and each is given the class
	 * its elements must have; these are looked up once by name and cached in the static fields
	 * above.
	 */
	public boolean setReadOnly()
	{
		if (super.setReadOnly()) {
			this.parameters.setReadOnly(
				studyParameterClass!=null ? studyParameterClass : (studyParameterClass=classForName("com.fenvetro.gftmob.api.StudyParameterTO")));
			this.plots.setReadOnly(
					studyPlotClass!=null?studyPlotClass : (studyPlotClass=classForName("com.fenvetro.gftmob.api.StudyPlotTO"))); 
			this.clouds.setReadOnly(
					studyCloudClass!=null?studyCloudClass : (studyCloudClass=classForName("com.fenvetro.gftmob.api.StudyCloudTO")));
			return true;
		}
		return false;
	}
	
	static Class classForName(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			// A missing class becomes an Error, not a checked exception, so setReadOnly needs no
			// throws clause.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	
	protected Object cloneInternal()
	{
		StudyTO clone = new StudyTO();
		copySelf(clone);
		return clone;
	}

	protected void copySelf(StudyTO clone)
	{
		super.copySelf(clone);
		clone.name = name;
		clone.fullName = fullName;
		clone.localizedName = localizedName;
		clone.localizedFullName = localizedFullName;
		// The clone gets the same list references, not copies; later edits on either object go
		// through change() before touching a list.
		clone.parameters = parameters;
		clone.plots = plots;
		clone.clouds = clouds;
		clone.overlaying = overlaying;
	}
	
	private static final int MIN_PROTOCOL_VERSION = 11;

	public void readSelf(CustomInputStream in) throws IOException 
	{
		int protocolVersion=in.getProtocolVersion();
		if (protocolVersion<MIN_PROTOCOL_VERSION)
			throw new InvalidObjectException(
					"Unable to serialize/deserialize this class for protocol version "+
					protocolVersion);
		
		// Field order after the superclass data is clouds, fullName, localizedFullName,
		// localizedName, name, overlaying, parameters, plots; writeSelf must use the same order.
		super.readSelf(in);
		clouds=(ListTO) in.readCustomSerializable();
		fullName=in.readString();
		// For versions 11 to 22 the two localized names are not on the stream and keep their
		// current values ("" on a new instance); for example, version 20 reads clouds, fullName,
		// name, overlaying, parameters, plots.
		if (protocolVersion>=23)
			localizedFullName=in.readString();
		if (protocolVersion>=23)
			localizedName=in.readString();
		name=in.readString();
		overlaying=in.readBoolean();
		parameters=(ListTO) in.readCustomSerializable();
		plots=(ListTO) in.readCustomSerializable();
	}

	public void writeSelf(CustomOutputStream out) throws IOException 
	{
		int protocolVersion=out.getProtocolVersion();
		if (protocolVersion<MIN_PROTOCOL_VERSION)
			throw new InvalidObjectException(
					"Unable to serialize/deserialize this class for protocol version "+
					protocolVersion);
		super.writeSelf(out);
		// Mirrors readSelf field for field, including the version 23 gate, so that a stream
		// written at one version can be read back at that version.
		out.writeCustomSerializable(clouds);
		out.writeString(fullName);
		if (protocolVersion>=23)
			out.writeString(localizedFullName);
		if (protocolVersion>=23)
			out.writeString(localizedName);
		out.writeString(name);
		out.writeBoolean(overlaying);
		out.writeCustomSerializable(parameters);
		out.writeCustomSerializable(plots);
	}

}
