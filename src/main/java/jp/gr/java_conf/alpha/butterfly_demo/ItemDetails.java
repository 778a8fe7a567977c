/*
 * Holds one list row's name, summary, checked flag and image resource id for the list adapters. In
 * the animation list an image number of 0 marks a group heading.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

public class ItemDetails {
	private String typenameText;
	private String typesummaryText;
	/**
	 * A boxed Boolean that is null until setChecked; both getData methods set it on every row they
	 * build.
	 */
	private Boolean bCheck;
	private int imageNumber;

	public String getTypeName() {
		return typenameText;
	}

	public void setTypeName(String name) {
		this.typenameText = name;
	}

	public String getTypeSummary() {
		return typesummaryText;
	}

	public void setTypeSummary(String typesummary) {
		this.typesummaryText = typesummary;
	}

	public Boolean getChecked() {
		return bCheck;
	}

	public void setChecked(Boolean check) {
		this.bCheck = check;
	}

	public int getImageNumber() {
		return imageNumber;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}
}
