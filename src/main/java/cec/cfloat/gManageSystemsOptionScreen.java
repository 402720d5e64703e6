package cec.cfloat;

class gManageSystemsOptionScreen {
}
