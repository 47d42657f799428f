/*
 * Holds a single public version string constant for the build.
 */
package ixvobex;

public class svn_revision 
{
    public static final String revision= "2.0.3";
}
