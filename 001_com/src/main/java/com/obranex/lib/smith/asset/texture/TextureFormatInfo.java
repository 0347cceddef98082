package com.obranex.lib.smith.asset.texture;

/**
 * DDS_PixelFormat
 */
public enum TextureFormatInfo{

	/**
	 * All entries with block sizes of 0 must not be used as divisors in size calculations.
	 */
	PF_Unknown                       (0,0,0,0,0, 0),
	PF_A32B32G32R32F                 (1,1,1,1,16,4),	
	PF_B8G8R8A8                      (2,1,1,1,4, 4),	
	PF_G8                            (3,1,1,1,1, 1),
	PF_G16                           (4,1,1,1,2, 1),
	PF_DXT1                          (5,4,4,1,8, 3),	
	PF_DXT3                          (6,4,4,1,16,4),	
	PF_DXT5                          (7,4,4,1,16,4),	
	PF_UYVY                          (8,2,1,1,4, 4),	
	PF_FloatRGB                      (9,1,1,1,4, 3),	
	PF_FloatRGBA                     (10,1,1,1,8,4),	
	PF_DepthStencil                  (11,1,1,1,4,1),	// But very similar to the format below
	PF_ShadowDepth                   (12,1,1,1,4,1),	// But very similar to the format above
	PF_R32_FLOAT                     (13,1,1,1,4,1),	
	PF_G16R16                        (14,1,1,1,4,2),
	PF_G16R16F                       (15,1,1,1,4,2),	
	PF_G16R16F_FILTER                (16,1,1,1,4,2),	
	PF_G32R32F                       (17,1,1,1,8,2),	
	PF_A2B10G10R10                   (18,1,1,1,4,4),	
	PF_A16B16G16R16                  (19,1,1,1,8,4),	
	PF_D24                           (20,1,1,1,4,1),	// Used for creating SRVs to alias a DepthStencil buffer to read depth.  
	PF_R16F                          (21,1,1,1,2,1),	
	PF_R16F_FILTER                   (22,1,1,1,2,1),	
	PF_BC5                           (23,4,4,1,16,2),	
	PF_V8U8                          (24,1,1,1,2, 2),	
	PF_A1                            (25,1,1,1,1, 1),	
	PF_FloatR11G11B10                (26,1,1,1,4, 3),	// packed float format with unsigned components
	PF_A8		                     (27,1,1,1,1, 1),
	PF_R32_UINT                      (28,1,1,1,4,1),	
	PF_R32_SINT                      (29,1,1,1,4,1),	
	/**
	 * PVRTC2 uses an 8x4-pixel block of 8 bytes, so a 16x8 image needs 2x2 = 4 blocks, or 32
	 * bytes.
	 */
	PF_PVRTC2                        (30,8,4,1,8, 4),	// PowerVR texture compression 2-bpp format
	PF_PVRTC4                        (31,4,4,1,8, 4),	//  PowerVR texture compression 4-bpp format
	PF_R16_UINT                      (32,1,1,1,2, 1),	//  2-byte the scalar unsigned int
	PF_R16_SINT                      (33,1,1,1,2, 1),	//  2-byte the scalar signed int
	PF_R16G16B16A16_UINT             (34,1,1,1,8, 4),	
	PF_R16G16B16A16_SINT             (35,1,1,1,8, 4),	
	PF_R5G6B5_UNORM                  (36,1,1,1,2, 3),	
	PF_R8G8B8A8                      (37,1,1,1,4, 4),	
	PF_A8R8G8B8                      (38,1,1,1,4, 4),	
	PF_BC4                           (39,4,4,1,8, 1),	
	PF_R8G8                          (40,1,1,1,2, 2),
	PF_ATC_RGB                       (41,4,4,1,8, 3),	// AMD ATI Compressonator:previously ATI_TC_TextureFormat_RGB / DXT1
	PF_ATC_RGBA_E                    (42,4,4,1,16,4),	// AMD ATI Compressonator:previously ATI_TC_TextureFormat_RGBA_Explicit / DXT3
	PF_ATC_RGBA_I                    (43,4,4,1,16,4),	// AMD ATI Compressonator:previously ATI_TC_TextureFormat_RGBA_Interpolated / DXT5
	PF_X24_G8                        (44,1,1,1,1,1),	// Used for creating SRVs to alias a DepthStencil buffer to read stencil. Don't use for creating textures.
	PF_ETC1                          (45,4,4,1,8, 3),	// Ericsson Texture Compression format
	PF_ETC2_RGB                      (46,4,4,1,8, 3),	// Ericsson Texture Compression 2 format
	PF_ETC2_RGBA                     (47,4,4,1,16,4),	// Ericsson Texture Compression 2 format
	PF_R32G32B32A32_UINT             (48,1,1,1,16,4),	
	/**
	 * This format has two 16-bit channels but records 4 components, unlike PF_G16R16, which
	 * records 2.
	 */
	PF_R16G16_UINT                   (49,1,1,1,4, 4),	
	/**
	 * The ASTC formats always use 16 bytes per block while the block edge varies. A 64x64 image in
	 * 8x8 blocks needs 64 blocks, or 1024 bytes.
	 */
	PF_ASTC_4x4                      (50,4,4,1,16,4),	// 16 bytes per block, 4x4 2D block arrangment 
	PF_ASTC_6x6                      (51,6,6,1,16,4),	// 16 bytes per block, 6x6 2D block arrangment 
	PF_ASTC_8x8                      (52,8,8,1,16,4),	// 16 bytes per block, 8x8 2D block arrangment 
	PF_ASTC_10x10                    (53,10,10,1,16,4),	// 16 bytes per block, 10x10 2D block arrangment 
	PF_ASTC_12x12                    (54,12,12,1,16,4),	// 16 bytes per block, 12x12 2D block arrangment 
	PF_BC6H			                 (55,4,4,1,16,3),	// 16 bytes per block
	PF_BC7			                 (56,4,4,1,16,4),	// 16 bytes per block
	PF_R8_UINT                       (57,1,1,1,1,1),	
	PF_L8                            (58,1,1,1,1,1),
	PF_XGXR8                         (59,1,1,1,4,4),
	PF_R8G8B8A8_UINT                 (60,1,1,1,4,4),
	PF_R8G8B8A8_SNORM                (61,1,1,1,4,4),
	PF_R16G16B16A16_UNORM            (62,1,1,1,8,4),
	PF_R16G16B16A16_SNORM            (63,1,1,1,8,4),
	PF_PLATFORM_HDR_0         		 (64, 0,0,0,0,0),
	PF_PLATFORM_HDR_1         		 (65, 0,0,0,0,0),
	PF_PLATFORM_HDR_2         		 (66, 0,0,0,0,0),
	/**
	 * NV12 is listed as a 1x1 block of 1 byte, which does not count its half-resolution chroma
	 * plane.
	 */
	PF_NV12                          (67,1,1,1,1,1),	// 12 bpp format, the Y plane is full resolution with 8 bit per pixel, the CbCr plane is half resolution with 2x8 bit per pixel, packed as CbCr.
	PF_R32G32_UINT                   (68,1,1,1,8,2),	
	PF_ETC2_R11_EAC                  (69,4,4,1,8,1),	// ETC2 1 Channel
	PF_ETC2_RG11_EAC                 (70,4,4,1,16,2),	// ETC2 2 Channel
	PF_R8                            (71,1,1,1,1,1),
	PF_MAX                           (72,0,0,0,0,0);
	
	/**
	 * Each constant lists, in order, the id, the block width, height and depth in pixels, the
	 * bytes per block, and the number of components.
	 */
	public final int id;        
	public final int BlockSizeX;  // Number of pixels in X dim of each block
	public final int BlockSizeY;  // Number of pixels in Y dim of each block
	public final int BlockSizeZ;  // Number of pixels in Z dim of each block
	public final int BlockBytes;  // Number of bytes in each block
	public final int NumComponents;// Number of components in each pixel	
	
    TextureFormatInfo(final int _id, 
    	final int _BlockSizeX, 
    	final int _BlockSizeY,
    	final int _BlockSizeZ,
    	final int _BlockBytes,
    	final int _NumComponents) {    	
    	this.id = _id;
        this.BlockSizeX = _BlockSizeX;   
        this.BlockSizeY = _BlockSizeY;   
        this.BlockSizeZ = _BlockSizeZ;   
        this.BlockBytes = _BlockBytes;   
        this.NumComponents = _NumComponents;   
    }
}
