package cn.mibetia.supersdk.open;

/*
 * Stand-in for the YiWan SuperSDK (cn.mibetia.supersdk) class of this name: a plain sign-in and
 * billing stand-in with no network.
 */
public class PayInfo {
	private float price;
	private String serverId;
	private String productName;
	private int productNumber;
	private String cutsomInfo;

	public void setPrice(float price) {
		this.price = price;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}

	public void setCutsomInfo(String cutsomInfo) {
		this.cutsomInfo = cutsomInfo;
	}

	@Override
	public String toString() {
		return "price=" + price + " serverId=" + serverId + " productName=" + productName
				+ " productNumber=" + productNumber + " customInfo=" + cutsomInfo;
	}
}
