// Stand-in for the host (Minecraft's options): the camera type.
package net.minecraft.client;

public class Options {
    public CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() {
        return cameraType;
    }
}
