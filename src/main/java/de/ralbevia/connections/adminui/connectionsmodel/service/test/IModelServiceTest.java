/*
 * Defines the contract for classes that self-test a model service and report one TestResult per
 * checked call. A TestResult is created with the method name and the arguments used. It then
 * receives either a message or an error, and success is defined only as the absence of an error.
 * toString renders a one-line summary, followed by the stack trace when an error is present.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public interface IModelServiceTest {

    List<TestResult> testModelService();

    public static class TestResult {

        private String methodName = "";
        /**
         * Holds any status text set through setMessage, including success text such as "Returned 3
         * items."; the empty default keeps toString from printing "null" when no message was set.
         */
        private String errorMessage = "";
        private Throwable error;
        private Object[] params;

        public TestResult(String methodName, Object[] params) {
            this.methodName = methodName;
            setParams(params);
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodName() {
            return this.methodName;
        }

        public void setMessage(String message) {
            this.errorMessage = message;

        }

        public String getMessage() {
            return this.errorMessage;
        }

        /**
         * A message alone never makes a result fail; only a stored Throwable does.
         */
        public boolean isSuccess() {
            return (error == null);
        }

        public void setError(Throwable e) {
            this.error = e;
        }

        public Throwable getError() {
            return error;
        }

        public void setParams(Object[] params) {
            this.params = params;
        }

        public Object[] getParams() {
            return params;
        }

        @Override
        public String toString() {
            // The text and the stack trace, if any, are returned as one string.
            StringBuilder text = new StringBuilder(methodName + ": " + isSuccess() + " - " + errorMessage);
            if (error != null) {
                StringWriter trace = new StringWriter();
                // The trace is captured into a StringWriter so it becomes part of the returned
                // text instead of being printed to standard error.
                error.printStackTrace(new PrintWriter(trace));
                text.append(System.lineSeparator()).append(trace);
            }
            return text.toString();
        }

    }





}
