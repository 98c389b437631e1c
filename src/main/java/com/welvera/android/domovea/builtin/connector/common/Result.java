package com.welvera.android.domovea.builtin.connector.common;

/**
 * Wraps a ResultEnum code.
 */
public class Result {

    public int resultEnum = ResultEnum.teResult_NOERROR;

    public Result() {
        resultEnum = ResultEnum.teResult_NOERROR;
    }

    public Result(int resultEnumId) {
        resultEnum = resultEnumId;
    }

    /**
     * Only codes above teResult_NOERROR count as errors; teResult_NO and teResult_YES do not.
     */
    public boolean isError() {
        return resultEnum > ResultEnum.teResult_NOERROR;
    }

    /**
     * Create a new Result object with the given error enum, or null if the
     * type can't be instantiated.
     */
    public static <T extends Result> T createErrorResult(int resultEnum, Class<T> type) {
        T result = null;
        try {
            // The type needs a public no-argument constructor, otherwise this method returns null.
            result = type.getConstructor().newInstance();
            result.resultEnum = resultEnum;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
