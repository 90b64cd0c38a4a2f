/*
 * Carries one work order as returned in the workOrders array of the tracking API, with every field
 * kept as an unparsed string. Jackson fills it through the setters and drops JSON keys it has no
 * property for. The service reads only currentState, serviceEndDate, workOrder and phone from it;
 * the other fields are carried and shown by toString.
 */
package com.prinedex.bsro.aws.vehicletrackingcron.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Without ignoreUnknown, any unlisted key in a response would make readValue throw, and the
 * service's single catch would then end processing of all remaining stores.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkOrder {

	private String workOrder;
	private String storeNumber;
	private String currentState;
	private String serviceEndDate;
	private String phone;
	private String createDate;
	private String enterBayDate;
	/**
	 * deletedDate and deleteDate are separate properties, each bound to a JSON key of exactly that
	 * name.
	 */
	private String deletedDate;
	private String serviceStartDate;
	private String deleteDate;

	public String getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(String workOrder) {
		this.workOrder = workOrder;
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber;
	}

	public String getCurrentState() {
		return currentState;
	}

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	/**
	 * The service parses this with the pattern yyyy-MM-dd HH:mm:ss.SSS; text in any other form
	 * gives null, and the order is then not posted for deletion.
	 */
	public String getServiceEndDate() {
		return serviceEndDate;
	}

	public void setServiceEndDate(String serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getEnterBayDate() {
		return enterBayDate;
	}

	public void setEnterBayDate(String enterBayDate) {
		this.enterBayDate = enterBayDate;
	}

	public String getDeletedDate() {
		return deletedDate;
	}

	public void setDeletedDate(String deletedDate) {
		this.deletedDate = deletedDate;
	}

	public String getServiceStartDate() {
		return serviceStartDate;
	}

	public void setServiceStartDate(String serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	public String getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(String deleteDate) {
		this.deleteDate = deleteDate;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WorkOrder [workOrder=");
		builder.append(workOrder);
		builder.append(", storeNumber=");
		builder.append(storeNumber);
		builder.append(", currentState=");
		builder.append(currentState);
		builder.append(", serviceEndDate=");
		builder.append(serviceEndDate);
		builder.append(", phone=");
		builder.append(phone);
		builder.append(", createDate=");
		builder.append(createDate);
		builder.append(", enterBayDate=");
		builder.append(enterBayDate);
		builder.append(", deletedDate=");
		builder.append(deletedDate);
		builder.append(", serviceStartDate=");
		builder.append(serviceStartDate);
		builder.append(", deleteDate=");
		builder.append(deleteDate);
		builder.append("]");
		return builder.toString();
	}

}
