/*
 * A study parameter exposed as an int type code, a name and a string value.
 */
package gft.wap.chartlib;

public interface IStudyParameterTO {
    int getType();

    String getName();

    String getValue();
}
