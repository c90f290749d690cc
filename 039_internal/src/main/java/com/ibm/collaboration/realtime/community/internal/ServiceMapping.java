package com.ibm.collaboration.realtime.community.internal;

/**
 * A mutable pair of a service type name and its implementation name. Without equals or hashCode,
 * two mappings match in collections only when they are the same object.
 */
public class ServiceMapping {

  private String serviceType;
  private String serviceImpl;

  public ServiceMapping(String serviceType, String serviceImpl) {
    this.serviceType = serviceType;
    this.serviceImpl = serviceImpl;
  }

  /**
   * @return the serviceImpl
   */
  public String getServiceImpl() {
    return serviceImpl;
  }

  /**
   * @param serviceImpl the serviceImpl to set
   */
  public void setServiceImpl(String serviceImpl) {
    this.serviceImpl = serviceImpl;
  }

  /**
   * @return the serviceType
   */
  public String getServiceType() {
    return serviceType;
  }

  /**
   * @param serviceType the serviceType to set
   */
  public void setServiceType(String serviceType) {
    this.serviceType = serviceType;
  }

}
