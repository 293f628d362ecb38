// Stand-in for the Amazon Appstore SDK's UserDataResponse (com.amazon.device.iap.model). Only
// the listener's parameter type: the SDK never asks for user data.
package com.amazon.device.iap.model;

public class UserDataResponse {
}
