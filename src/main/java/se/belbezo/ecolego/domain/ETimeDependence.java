package se.belbezo.ecolego.domain;

/**
 * Time dependence
 * 
 */
public enum ETimeDependence {
    /**
     * Item is time dependent
     */
    TIME_DEPENDENT,
    /**
     * Item is not time dependent
     */
    NOT_TIME_DEPENDENT,
    /**
     * Time dependence is undetermined
     */
    UNKNOWN
    
    }
