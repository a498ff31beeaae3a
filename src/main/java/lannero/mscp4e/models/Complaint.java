package lannero.mscp4e.models;

/**
 * Element of WsComplaintResponse's "Result" list. No caller reads any field of it (p4eoComplaint
 * is never called), so it has none.
 */
public class Complaint {
}
