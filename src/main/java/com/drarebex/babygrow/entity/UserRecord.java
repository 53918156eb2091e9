/*
 * Holds one dated measurement for a user id: height, head width and several weight values, each a
 * BigDecimal. It only stores values; no conversion between the weight fields happens here, so a
 * caller that changes one must set the related ones itself.
 */
package com.drarebex.babygrow.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class UserRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * id and userId stay 0 and date stays null until their setters are called.
	 */
	private int userId;
	private Date date;
	/**
	 * Each measurement starts at zero with scale 0, so its getter returns a non-null value unless
	 * a setter stores null.
	 */
	private BigDecimal cmHeight = new BigDecimal(0);
	private BigDecimal headWid = new BigDecimal(0);
	private BigDecimal kgWeight = new BigDecimal(0);
	private BigDecimal lbWeight = new BigDecimal(0);
	private BigDecimal ozweight = new BigDecimal(0);
	private BigDecimal lbozlbweight = new BigDecimal(0);
	private BigDecimal lbozozweight = new BigDecimal(0);
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public BigDecimal getCmHeight() {
		return cmHeight;
	}
	public void setCmHeight(BigDecimal cmHeight) {
		this.cmHeight = cmHeight;
	}
	public BigDecimal getKgWeight() {
		return kgWeight;
	}
	public void setKgWeight(BigDecimal kgWeight) {
		this.kgWeight = kgWeight;
	}

	public BigDecimal getOzweight() {
		return ozweight;
	}
	public void setOzweight(BigDecimal ozweight) {
		this.ozweight = ozweight;
	}
	public BigDecimal getLbozlbweight() {
		return lbozlbweight;
	}
	public void setLbozlbweight(BigDecimal lbozlbweight) {
		this.lbozlbweight = lbozlbweight;
	}
	public BigDecimal getLbozozweight() {
		return lbozozweight;
	}
	public void setLbozozweight(BigDecimal lbozozweight) {
		this.lbozozweight = lbozozweight;
	}
	public BigDecimal getHeadWid() {
		return headWid;
	}
	public BigDecimal getLbWeight() {
		return lbWeight;
	}
	public void setLbWeight(BigDecimal lbWeight) {
		this.lbWeight = lbWeight;
	}
	public void setHeadWid(BigDecimal headWid) {
		this.headWid = headWid;
	}
	
	
}
