package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * product model
 */
public class ProductModel extends DeepCloneable implements Parcelable {

    /**
     * product id
     */
    @JSONField(name = "prdID")
    private String productId;

    /**
     * version
     */
    @JSONField(name = "version")
    private String version;

    /**
     * service model list
     */
    @JSONField(name = "serviceList")
    private List serviceModelList = new ArrayList<>();

    /**
     * basic info
     */
    @JSONField(name = "basicInfo")
    private String basicInfo;

    /**
     * title
     */
    @JSONField(name = "title")
    private String title;

    /**
     * description
     */
    @JSONField(name = "description")
    private String description;

    /**
     * Get basicInfo
     *
     * @return basicInfo in String format
     */
    public String getBasicInfo() {
        return basicInfo;
    }

    /**
     * Set basicInfo
     *
     * @param basicInfo basicInfo
     */
    public void setBasicInfo(String basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Get title
     *
     * @return title in String format
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set title
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get description
     *
     * @return description in String format
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set description
     *
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Constructor
     *
     * @param productId productId
     */
    public ProductModel(String productId) {
        // Other fields keep their defaults; the service list starts as an empty ArrayList.
        this.productId = productId;
    }

    /**
     * Constructor without param
     */
    public ProductModel() {
    }

    /**
     * Get product Id attribute of the product model
     *
     * @return product Id attribute of the product model
     */
    public String getProductId() {
        // In JSON this field is named "prdID".
        return productId;
    }

    /**
     * Get the service model list of the product model
     *
     * @return serviceModelList
     */
    public List getServiceModelList() {
        // In JSON the list is named "serviceList". When the field is null, the empty list returned
        // is immutable, so add on it throws UnsupportedOperationException.
        return serviceModelList == null ? Collections.emptyList() : serviceModelList;
    }

    /**
     * Get version
     *
     * @return version in String format
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set product id
     *
     * @param productId the product id of the product model
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Set service model list
     *
     * @param serviceModelList service model list
     */
    public void setServiceModelList(List serviceModelList) {
        // Stores the given reference and accepts null; the getter hides null from callers.
        this.serviceModelList = serviceModelList;
    }

    /**
     * Set version
     *
     * @param version version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Only productId and version appear in this text.
        return "ProductModel{" +
                "productId='" + productId + '\'' +
                ", version='" + version + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.basicInfo);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // The list sits between description and version. The parcel constructor must read in
        // exactly this order: productId, basicInfo, title, description, list, version.
        dest.writeList(this.serviceModelList);
        dest.writeString(this.version);
    }


    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    protected ProductModel(Parcel in) {
        this.productId = in.readString();
        this.basicInfo = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // Uses ServiceModel's class loader so list elements of that class can be unmarshalled.
        this.serviceModelList = in.readArrayList(ServiceModel.class.getClassLoader());
        this.version = in.readString();
    }
}
