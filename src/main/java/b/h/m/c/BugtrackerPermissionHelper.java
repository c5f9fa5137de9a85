/*
 * Declares an interface with no members, so implementing it adds no behavior.
 */
package b.h.m.c;

public interface BugtrackerPermissionHelper {
}
